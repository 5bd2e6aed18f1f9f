// Stand-in for AndroidX Lifecycle's process lifecycle owner, which can't be had here.
package androidx.lifecycle

class G_2 {

    var a: Int = 0
    var b: Int = 0
    var c: Boolean = false
    var d: Boolean = false
    val f: v_2 = v_2()
}
