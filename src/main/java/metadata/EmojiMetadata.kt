/*
 * Holds the byte buffer with a font's emoji metadata table.
 */
package metadata

import java.nio.ByteBuffer

class EmojiMetadata(val data: ByteBuffer)
