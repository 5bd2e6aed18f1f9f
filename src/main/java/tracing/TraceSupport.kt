/*
 * Captures the device API level once, when the object first loads.
 */
package tracing

import android.os.Build

object TraceSupport {

    val level: Int = Build.VERSION.SDK_INT
}
