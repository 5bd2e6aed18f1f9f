/*
 * Holds the store that the overlay-building migration reads and writes.
 */
package app.tasks

class OverlayMigration(val store: SqlStore)
