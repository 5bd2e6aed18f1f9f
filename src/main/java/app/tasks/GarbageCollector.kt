/*
 * Exposes the store whose remote documents a collection run trims.
 */
package app.tasks

class GarbageCollector(val persistence: SqlStore)
