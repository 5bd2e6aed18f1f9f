// Stand-in for Flutter's FlutterJNI, which can't be had here.
package io.flutter.embedding.engine

class FlutterJNI {

    var fontManagerPrefetched: Boolean = false

    /**
     * Only sets a flag here; Flutter's makes a native call instead.
     */
    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
