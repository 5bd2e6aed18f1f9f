/*
 * Wraps one remote stream reference and nothing else.
 */
package handles

import remote.RemoteStream

class StreamHandle(val stream: RemoteStream)
