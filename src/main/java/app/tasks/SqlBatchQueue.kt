/*
 * Reads the current user's mutation rows into batches, grouping consecutive rows that share a
 * batch_id.
 */
package app.tasks

import auth.User
import batches.Batch

class SqlBatchQueue(val store: SqlStore, val user: User) : BatchQueue {

    fun allBatches(): ArrayList<Batch> {
        val batches: ArrayList<Batch> = ArrayList()
        store.query("SELECT batch_id, key, value FROM mutations WHERE uid = ? ORDER BY batch_id", user.uid).forEach { row ->
            if (batches.isEmpty() || batches.last().id != row.getInt(0)) {
                batches.add(Batch(row.getInt(0), HashMap()))
            }
            batches.last().writes[row.getString(1)] = row.getString(2)
        }
        return batches
    }
}
