/*
 * setPopupShown mirrors the given state onto the icon's activated flag, leaving popupShown
 * untouched.
 */
package dropdown

import android.view.View
import android.widget.AutoCompleteTextView

class DropdownEndIcon(val textView: AutoCompleteTextView, val icon: View) : DropdownIcon {

    @JvmField
    var popupShown: Boolean = false

    override fun setPopupShown(shown: Boolean) {
        icon.isActivated = shown
    }
}
