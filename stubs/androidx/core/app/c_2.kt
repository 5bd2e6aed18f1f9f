// Stand-in for AndroidX Core's recreation lifecycle callbacks, which can't be had here.
package androidx.core.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

class c_2(val activity: Activity) : Application.ActivityLifecycleCallbacks {

    var a: Any? = null

    /**
     * Empty here; AndroidX's recreation callbacks track the activity's start and destruction.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
