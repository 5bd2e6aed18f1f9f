/*
 * Owns one state registry, created with the owner.
 */
package screens

class StateOwner {

    val registry: StateRegistry = StateRegistry()
}
