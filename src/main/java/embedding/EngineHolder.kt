/*
 * Wraps a single Flutter engine reference with no other state.
 */
package embedding

import io.flutter.embedding.engine.FlutterEngine

class EngineHolder(val engine: FlutterEngine)
