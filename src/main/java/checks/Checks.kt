/*
 * Throws IllegalStateException with the given message when a condition is false.
 */
package checks

object Checks {

    fun isTrue(message: String, condition: Boolean) {
        if (!condition) {
            throw IllegalStateException(message)
        }
    }
}
