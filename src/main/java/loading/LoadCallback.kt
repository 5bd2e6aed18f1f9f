/*
 * Declares a font metadata load's success and failure callbacks and a read-only file mapper.
 */
package loading

import android.content.Context
import android.net.Uri
import app.tasks.Combined
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

abstract class LoadCallback {

    abstract fun onLoaded(repo: Combined)

    abstract fun onFailed(error: Throwable)

    companion object {
        fun mapFile(context: Context, uri: Uri): MappedByteBuffer? = try {
            context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                val channel: FileChannel = FileInputStream(descriptor.fileDescriptor).channel
                // The mapping stays valid after use closes the descriptor, since a mapped buffer
                // does not depend on its channel.
                channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
            }
        } catch (e: IOException) {
            // An IOException, like a null descriptor, gives null instead of a buffer.
            null
        }
    }
}
