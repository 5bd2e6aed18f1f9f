/*
 * Wraps a session; dispatching it shows the keyboard after a post.
 */
package widgets

class SessionView(val session: Session)
