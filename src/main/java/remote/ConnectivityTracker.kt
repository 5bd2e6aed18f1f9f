/*
 * Holds a numeric state and a timer slot; problems log as warnings through Logger at level 2.
 */
package remote

import app.tasks.TaskSlot
import logging.Logger

class ConnectivityTracker {

    var state: Int = 0
    var timer: TaskSlot? = null

    fun reportProblem(reason: String) {
        Logger.log(2, "ConnectivityTracker", "%s", reason)
    }

    fun changeState(newState: Int) {
        state = newState
    }
}
