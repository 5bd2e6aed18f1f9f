// Stand-in for Material Components' CarouselLayoutManager, which can't be had here.
package com.google.android.material.carousel

import android.view.View

class CarouselLayoutManager(val view: View) {

    fun l0() {
        view.requestLayout()
    }
}
