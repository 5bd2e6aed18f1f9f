/*
 * Refreshing shows the toast again; a null toast makes refresh do nothing.
 */
package app.tasks

import android.widget.Toast
import status.Status
import widgets.Refresher

class Notice(val toast: Toast?, val status: Status) : Refresher {

    override fun refresh() {
        toast?.show()
    }
}
