/*
 * Wraps the store as a document cache; it holds no other state.
 */
package app.tasks

class DocumentCache(val store: SqlStore)
