// Stand-in for AndroidX Lifecycle's lifecycle registry, which can't be had here.
package androidx.lifecycle

class v_2 {

    var state: Lifecycle.State = Lifecycle.State.INITIALIZED

    fun e(event: Lifecycle.Event) {
        state = event.targetState
    }
}
