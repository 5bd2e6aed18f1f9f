/*
 * Keeps listeners in an ArrayList and runs each, in insertion order, when notified.
 */
package components

class ComponentHost {

    val listeners: ArrayList<Runnable> = ArrayList()

    companion object {
        fun notifyChanged(host: ComponentHost) {
            for (listener in host.listeners) {
                listener.run()
            }
        }
    }
}
