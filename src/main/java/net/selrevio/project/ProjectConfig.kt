/*
 * Finds the shared-storage folder that holds one subfolder per project.
 */
package net.selrevio.project

import android.os.Environment
import java.io.File

object ProjectConfig {
    /** The projects folder on the shared storage, created. */
    fun getProjectDir(): File {
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStorageDirectory(), "selrevio/projects")
        // Runs on every lookup; when the folder already exists, the same path comes back
        // unchanged.
        dir.mkdirs()
        return dir
    }
}
