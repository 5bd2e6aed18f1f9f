/*
 * Keeps a state owner and a saved bundle awaiting hand-off to its registry.
 */
package screens

import android.os.Bundle

class Screen(val stateOwner: StateOwner) {

    var savedState: Bundle? = null
}
