/*
 * Records the state a side sheet should settle into and posts a dispatch job to its view.
 */
package actions

import android.view.View
import app.tasks.DispatchRunnable
import com.google.android.material.sidesheet.SideSheetBehavior

class SettleRunnable(val behavior: SideSheetBehavior<*>, val view: View) {

    var posted: Boolean = false
    var targetState: Int = 0

    fun continueSettling(state: Int) {
        targetState = state
        // While posted is true, later calls only update targetState and post nothing more.
        if (!posted) {
            view.post(DispatchRunnable(this, 13))
            posted = true
        }
    }
}
