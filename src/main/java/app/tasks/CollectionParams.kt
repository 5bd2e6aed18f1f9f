/*
 * Sets how many remote documents collection keeps, plus a 300,000 ms interval.
 */
package app.tasks

class CollectionParams(val maxDocuments: Int) {

    companion object {
        const val interval: Long = 300_000
    }
}
