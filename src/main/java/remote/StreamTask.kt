/*
 * Clears the health-check slot and promotes an Open stream to Healthy; other states stay.
 */
package remote

class StreamTask(val stream: RemoteStream, val kind: Int) : Runnable {

    override fun run() {
        stream.healthCheck = null
        if (stream.state == StreamState.Open) {
            stream.state = StreamState.Healthy
        }
    }
}
