/*
 * Holds an optional notice and a pending runnable that dispatch can clear.
 */
package widgets

import app.tasks.Notice

class NoticeController(var notice: Notice?) {

    var pending: Runnable? = null
}
