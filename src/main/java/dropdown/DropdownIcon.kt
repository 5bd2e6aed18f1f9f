/*
 * Lets a dropdown report whether its popup is showing.
 */
package dropdown

interface DropdownIcon {
    fun setPopupShown(shown: Boolean)
}
