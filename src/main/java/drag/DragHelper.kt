/*
 * isSettling advances the scroller and is true while its scroll is unfinished.
 */
package drag

import android.content.Context
import android.widget.OverScroller

class DragHelper(context: Context) {

    val scroller: OverScroller = OverScroller(context)

    fun isSettling(): Boolean = scroller.computeScrollOffset()
}
