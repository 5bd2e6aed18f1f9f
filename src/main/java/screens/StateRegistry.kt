/*
 * restore stores the given bundle, null included, as the restored state.
 */
package screens

import android.os.Bundle

class StateRegistry {

    var restoredState: Bundle? = null

    fun restore(state: Bundle?) {
        restoredState = state
    }
}
