// Stand-in for Material Components' time picker view, which can't be had here.
package com.google.android.material.timepicker

import android.view.View

class e_2(val view: View) {

    fun f() {
        view.requestLayout()
    }
}
