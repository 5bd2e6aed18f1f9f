/*
 * Holds a queue, a handle and a task; clear nulls only the handle.
 */
package app.tasks

import scheduling.WorkQueue

class TaskSlot(val queue: WorkQueue, var handle: Any?, var task: Any?) {

    fun clear() {
        handle = null
    }
}
