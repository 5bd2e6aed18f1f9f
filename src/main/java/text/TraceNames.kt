/*
 * Cuts a trace section name to its first 127 characters at most.
 */
package text

object TraceNames {

    fun sectionName(name: String): String = name.take(127)
}
