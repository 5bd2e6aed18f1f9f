/*
 * Holds a stream's state, backoff and pending health-check slot, with a 10,000 ms check delay.
 */
package remote

import app.tasks.TaskSlot
import scheduling.WorkQueue

class RemoteStream(val workQueue: WorkQueue) {

    var state: StreamState = StreamState.Initial
    val backoff: Backoff = Backoff()
    var healthCheck: TaskSlot? = null

    companion object {
        const val HEALTH_CHECK_DELAY: Long = 10_000
    }
}
