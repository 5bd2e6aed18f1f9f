/*
 * Kind 5 stores value in a c_2's field a; other kinds unregister value from an Application's
 * lifecycle callbacks.
 */
package callbacks

import android.app.Application
import androidx.core.app.c_2

class CallbackRunnable(val target: Any?, val value: Any?, val kind: Int, val flag: Boolean) : Runnable {

    override fun run() {
        if (kind == 5) {
            (target as c_2).a = value
        } else {
            (target as Application).unregisterActivityLifecycleCallbacks(value as Application.ActivityLifecycleCallbacks)
        }
    }
}
