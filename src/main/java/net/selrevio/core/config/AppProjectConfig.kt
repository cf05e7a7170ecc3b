/*
 * Gives the folder for IDE modules under the app's private files, creating it on each call when
 * missing.
 */
package net.selrevio.core.config

import android.content.Context
import java.io.File

object AppProjectConfig {
    /** The IDE's modules folder in the app's storage, created. */
    fun getIDEModuleDir(context: Context): File {
        val dir = File(context.filesDir, "modules")
        dir.mkdirs()
        return dir
    }
}
