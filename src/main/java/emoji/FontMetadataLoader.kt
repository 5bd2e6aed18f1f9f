/*
 * fetchFont gives result code 0 when the Uri's file path exists and 1 otherwise; cleanUp drops the
 * callback under lock.
 */
package emoji

import android.content.Context
import android.net.Uri
import fonts.FontInfo
import java.io.File
import loading.LoadCallback

class FontMetadataLoader(val context: Context, val uri: Uri, var callback: LoadCallback?) {

    val lock: Any = Any()

    fun fetchFont(): FontInfo = FontInfo(uri, if (File(uri.path.orEmpty()).exists()) 0 else 1)

    fun cleanUp() {
        synchronized(lock) {
            callback = null
        }
    }
}
