/*
 * Builds a typeface from only the first font's file path, applying the given style; an empty array
 * throws.
 */
package typefaces

import android.content.Context
import android.graphics.Typeface
import fonts.FontInfo

class TypefaceHelper {

    fun createFromFonts(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? =
        Typeface.create(Typeface.createFromFile(fonts[0].uri.path), style)

    companion object {
        val impl: TypefaceHelper = TypefaceHelper()
    }
}
