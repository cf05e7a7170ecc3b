/*
 * Hands the projects folder's path to MediaScannerConnection with no MIME types and no callback,
 * so the outcome is not reported back.
 */
package net.selrevio.helper

import android.content.Context
import android.media.MediaScannerConnection
import net.selrevio.project.ProjectConfig

object MediaUtil {
    /** Asks the media scanner to look at the projects folder, so that new images there show. */
    fun scanMedia(context: Context) {
        MediaScannerConnection.scanFile(context, arrayOf(ProjectConfig.getProjectDir().path), null, null)
    }
}
