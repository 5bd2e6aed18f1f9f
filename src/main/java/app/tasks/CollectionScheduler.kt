/*
 * Bundles a collector, its limit and a queue with a started flag and a pending timer slot.
 */
package app.tasks

import scheduling.WorkQueue

class CollectionScheduler(val collector: GarbageCollector, val params: CollectionParams, val queue: WorkQueue) {

    var started: Boolean = false
    var pending: TaskSlot? = null
}
