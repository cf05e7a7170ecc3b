/*
 * Hands out folders and files in the app's private cache and files storage, copying bundled assets
 * out on demand.
 */
package net.selrevio.core.util

import android.content.Context
import java.io.File

object AppFile {
    /** A folder of that name under the app's cache folder, created. */
    fun getTempDir(context: Context, name: String): File {
        val dir = File(context.cacheDir, name)
        dir.mkdirs()
        return dir
    }

    /** A file under the cache folder named by the current time; not created yet. */
    fun getTimeTemporaryFile(context: Context): File {
        return File(context.cacheDir, System.currentTimeMillis().toString())
    }

    /** The folder of the app's storage that holds assets/<name>; missing files are copied out of the assets. */
    fun getAssetDir(context: Context, name: String): File {
        val dir = File(context.filesDir, name)
        dir.mkdirs()
        // For name "icons", each entry listed under assets/icons becomes filesDir/icons/<entry>.
        for (asset in context.assets.list(name).orEmpty()) {
            val file = File(dir, asset)
            // Only missing files are copied, so an asset changed later never replaces a copy
            // already on disk.
            if (!file.exists()) {
                context.assets.open("$name/$asset").use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
            }
        }
        return dir
    }
}
