/*
 * Pairs a font Uri with the result code of fetching it.
 */
package fonts

import android.net.Uri

class FontInfo(val uri: Uri, val resultCode: Int)
