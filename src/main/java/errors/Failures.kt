/*
 * Throws IllegalStateException naming the entry key that has no value.
 */
package errors

object Failures {

    fun fail(key: Any?): Nothing = throw IllegalStateException("No value for entry $key")
}
