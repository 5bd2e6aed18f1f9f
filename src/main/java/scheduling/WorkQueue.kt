/*
 * Runs delayed tasks on one executor thread, remembered so verifyOnQueue can reject other callers;
 * each task travels in a TaskSlot.
 */
package scheduling

import app.tasks.DispatchRunnable
import app.tasks.TaskSlot
import checks.Checks
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class WorkQueue {

    private var worker: Thread? = null
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable).also { worker = it }
    }

    fun schedule(kind: TimerKind, delay: Long, task: Runnable): TaskSlot {
        val slot: TaskSlot = TaskSlot(this, null, task)
        // The job takes this same lock, so even a zero delay cannot run it before handle is
        // stored.
        synchronized(slot) {
            slot.handle = executor.schedule({ synchronized(slot) { DispatchRunnable(slot, 7).run() } }, delay, TimeUnit.MILLISECONDS)
        }
        return slot
    }

    fun verifyOnQueue() {
        Checks.isTrue("Not on the work queue", Thread.currentThread() == worker)
    }
}
