/*
 * Owns an SQLite database and creates its six tables if absent, then serves the caches, queues and
 * index built over it. Query binds every argument as text and opens a fresh cursor on each call;
 * forEach closes that cursor once all rows are visited. runTransaction commits only when its body
 * returns normally.
 */
package app.tasks

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import auth.User
import java.util.function.Consumer
import java.util.function.Supplier
import logging.Logger

class SqlStore(val db: SQLiteDatabase) {

    val keyIndex: KeyIndex = KeyIndex(this)

    init {
        for (table in arrayOf(
            "data_migrations(migration_name TEXT PRIMARY KEY)",
            "mutation_queues(uid TEXT PRIMARY KEY)",
            "mutations(uid TEXT, batch_id INTEGER, key TEXT, value TEXT)",
            "remote_documents(key TEXT PRIMARY KEY, value TEXT)",
            "document_overlays(uid TEXT, key TEXT, overlay TEXT, PRIMARY KEY (uid, key))",
            "index_entries(key TEXT PRIMARY KEY)",
        )) {
            // IF NOT EXISTS lets a store reopen an existing database without an error or losing
            // rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS $table")
        }
    }

    fun query(sql: String, vararg args: Any?): Query = Query(sql, args)

    fun execute(sql: String, vararg args: Any?) {
        db.execSQL(sql, arrayOf(*args))
    }

    fun <T> runTransaction(label: String, body: Supplier<T>): T {
        Logger.log(1, "SqlStore", "Starting transaction: %s", label)
        db.beginTransaction()
        try {
            // A throwing body skips setTransactionSuccessful, so endTransaction rolls back every
            // write made inside it.
            val result: T = body.get()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    fun batchQueue(user: User, cache: DocumentCache): BatchQueue = SqlBatchQueue(this, user)

    fun documentCache(user: User): DocumentCache = DocumentCache(this)

    fun overlayCache(user: User): OverlayCache = OverlayCache(this, user)

    inner class Query(private val sql: String, private val args: Array<out Any?>) {

        fun forEach(consumer: Consumer<Cursor>) {
            openCursor().use { cursor ->
                while (cursor.moveToNext()) {
                    consumer.accept(cursor)
                }
            }
        }

        // A null argument becomes the text null through toString, not an SQL NULL.
        fun openCursor(): Cursor = db.rawQuery(sql, Array(args.size) { args[it].toString() })
    }
}
