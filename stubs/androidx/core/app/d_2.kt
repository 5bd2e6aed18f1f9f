// Stand-in for AndroidX Core's activity recreator, which can't be had here.
package androidx.core.app

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

object d_2 {

    val a: Int = Build.VERSION.SDK_INT
    val b: Field = Activity::class.java.getDeclaredField("mMainThread").apply { isAccessible = true }
    val c: Field = Activity::class.java.getDeclaredField("mToken").apply { isAccessible = true }
    /**
     * Null here; AndroidX finds its stop and relaunch methods reflectively.
     */
    val d: Method? = null
    val e: Method? = null
    val f: Method? = null
    val g: Handler = Handler(Looper.getMainLooper())
}
