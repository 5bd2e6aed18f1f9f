// Stand-in for Material Components' SideSheetBehavior, which can't be had here.
package com.google.android.material.sidesheet

import android.view.View
import drag.DragHelper

class SideSheetBehavior<V : View>(var i: DragHelper?) {

    var h: Int = 0

    fun r(state: Int) {
        h = state
    }
}
