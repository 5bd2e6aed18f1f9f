/*
 * Sets flag[0] when a cursor row's first column is BUILD_OVERLAYS; other rows leave it unchanged.
 */
package app.tasks

import android.database.Cursor
import java.util.function.Consumer

class FlagSetter(val flag: Array<Boolean>, val kind: Int) : Consumer<Cursor> {

    override fun accept(cursor: Cursor) {
        if (cursor.getString(0) == "BUILD_OVERLAYS") {
            flag[0] = true
        }
    }
}
