/*
 * Lists stream states: Initial, Open once started, Healthy after its check.
 */
package remote

enum class StreamState { Initial, Open, Healthy }
