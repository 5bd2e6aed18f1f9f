/*
 * Deletes every remote document outside the maxDocuments highest rowids and returns the deleted
 * count.
 */
package app.tasks

import java.util.function.Supplier

class CollectTask(val kind: Int, val collector: GarbageCollector, val params: CollectionParams) : Supplier<CollectResults> {

    /**
     * Five rows with maxDocuments 2 lose the three lowest rowids, so 3 is returned.
     */
    override fun get(): CollectResults = CollectResults(collector.persistence.db.delete(
        "remote_documents",
        "rowid NOT IN (SELECT rowid FROM remote_documents ORDER BY rowid DESC LIMIT ?)",
        arrayOf(params.maxDocuments.toString()),
    ))
}
