/*
 * Copies into index_entries every remote document key not yet there and returns the number of rows
 * inserted.
 */
package app.tasks

import java.util.function.Supplier

class TransactionBody(val backfiller: Backfiller, val kind: Int) : Supplier<Int> {

    override fun get(): Int = backfiller.persistence.db.compileStatement(
        "INSERT INTO index_entries SELECT key FROM remote_documents WHERE key NOT IN (SELECT key FROM index_entries)"
    ).use { it.executeUpdateDelete() }
}
