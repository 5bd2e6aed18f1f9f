// Stand-in for Flutter's FlutterEngine, which can't be had here.
package io.flutter.embedding.engine

class FlutterEngine(val jni: FlutterJNI)
