/*
 * Maps each given key to its remote document's value, or to null when no row matches.
 */
package app.tasks

class KeyIndex(val store: SqlStore) {

    fun lookup(keys: Set<Any?>): Map<Any?, String?> = keys.associateWith { key ->
        store.query("SELECT value FROM remote_documents WHERE key = ?", key).openCursor().use { cursor ->
            if (cursor.moveToNext()) cursor.getString(0) else null
        }
    }
}
