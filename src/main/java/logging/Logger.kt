/*
 * Formats the message with String.format, logging level 1 as debug and any other level as warning.
 */
package logging

import android.util.Log

object Logger {

    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        val message: String = String.format(format, *args)
        if (level == 1) {
            Log.d(tag, message)
        } else {
            Log.w(tag, message)
        }
    }
}
