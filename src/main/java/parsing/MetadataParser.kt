/*
 * Walks a font's OpenType table directory to the META table, then its data maps to the EMJI entry,
 * returning a slice of only that entry's bytes; no match throws IOException.
 */
package parsing

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import metadata.EmojiMetadata

object MetadataParser {

    private const val META: Int = 0x6D657461
    private const val EMJI: Int = 0x456D6A69

    fun parse(buffer: ByteBuffer): EmojiMetadata {
        val font: ByteBuffer = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        for (table in 0 until font.getChar(4).code) {
            val record: Int = 12 + 16 * table
            if (font.getInt(record) != META) {
                continue
            }
            val start: Int = font.getInt(record + 8)
            for (map in 0 until font.getInt(start + 12)) {
                // Each 12-byte map holds tag, offset from start and length.
                val entry: Int = start + 16 + 12 * map
                if (font.getInt(entry) == EMJI) {
                    val offset: Int = start + font.getInt(entry + 4)
                    // In the test font, start 28 and offset 28 with length 3 give bytes 56 to 58.
                    font.limit(offset + font.getInt(entry + 8)).position(offset)
                    return EmojiMetadata(font.slice())
                }
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
