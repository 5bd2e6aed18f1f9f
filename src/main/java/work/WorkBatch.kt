/*
 * Keeps queued jobs and a blocker that, when set, halts running them.
 */
package work

import jobs.Job

class WorkBatch {

    val pending: ArrayList<Job> = ArrayList()
    var blocker: Any? = null
}
