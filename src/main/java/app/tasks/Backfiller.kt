/*
 * Holds the store used for index backfilling and its 60,000 ms repeat interval.
 */
package app.tasks

class Backfiller(val persistence: SqlStore) {

    companion object {
        const val interval: Long = 60_000
    }
}
