/*
 * Writes one overlay per user and key, replacing any existing row for that pair.
 */
package app.tasks

import auth.User

class OverlayCache(val store: SqlStore, val user: User) {

    fun save(key: String, overlay: String?) {
        store.execute("INSERT OR REPLACE INTO document_overlays VALUES (?, ?, ?)", user.uid, key, overlay)
    }
}
