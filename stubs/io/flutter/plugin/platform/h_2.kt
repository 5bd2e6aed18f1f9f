// Stand-in for Flutter's platform plugin, which can't be had here.
package io.flutter.plugin.platform

class h_2 {

    var a: Boolean = true

    fun c(enabled: Boolean) {
        a = enabled
    }
}
