/*
 * Something that can be told to refresh itself, such as Notice.
 */
package widgets

interface Refresher {
    fun refresh()
}
