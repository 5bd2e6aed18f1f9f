/*
 * Tracks the current retry delay; reset sets it back to zero.
 */
package remote

class Backoff {

    var currentDelay: Long = 0

    fun reset() {
        currentDelay = 0
    }
}
