/*
 * Starts the system image picker and turns its result into paths. pickImages records the
 * application context, which getPickedPaths later needs to copy content Uris into the cache.
 */
package net.selrevio.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import net.selrevio.core.util.AppFile

object PickerUtil {
    /** Set when a pick starts: a content Uri handed back is read through it. */
    private var appContext: Context? = null

    /** Opens the system's picker for images; the result comes to the fragment with requestCode. */
    fun pickImages(fragment: Fragment, requestCode: Int, count: Int) {
        appContext = fragment.requireContext().applicationContext
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
        fragment.startActivityForResult(intent, requestCode)
    }

    /** The readable file paths of the picked images; a content Uri is copied to the cache first. */
    fun getPickedPaths(data: Intent): List<String> {
        val clip = data.clipData
        // A multi-select result lists its Uris in clipData; a single pick may only set data, and
        // no Uri at all gives an empty list.
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        else listOfNotNull(data.data)
        return uris.mapNotNull { toPath(it) }
    }

    private fun toPath(uri: Uri): String? {
        // A Uri with no scheme, or with the file scheme, already names a path.
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        // Without an earlier pickImages in this process, a content Uri cannot be read and is
        // dropped.
        val context = appContext ?: return null
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = AppFile.getTimeTemporaryFile(context)
        input.use { file.outputStream().use { output -> it.copyTo(output) } }
        return file.path
    }
}
