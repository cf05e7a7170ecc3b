/*
 * Writes a bitmap to a file as PNG and closes the stream even when compress throws.
 */
package net.selrevio.utils

import android.graphics.Bitmap
import java.io.File

object BitmapWriter {
    /** Writes the bitmap to file as PNG. */
    fun write(bitmap: Bitmap, file: File) {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
