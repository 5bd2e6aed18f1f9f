// Stand-in for Firebase Storage's task, which can't be had here.
package com.google.firebase.storage

class u_2(val work: Runnable) {

    var finished: Boolean = false

    fun k() {
        work.run()
    }

    fun a() {
        finished = true
    }
}
