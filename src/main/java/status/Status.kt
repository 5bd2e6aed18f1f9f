/*
 * Two flags recording whether work was cancelled or is done.
 */
package status

class Status {

    var cancelled: Boolean = false
    var done: Boolean = false
}
