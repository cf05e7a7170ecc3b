/*
 * Builds a result intent whose data is a file Uri for the given file.
 */
package net.selrevio.data

import android.content.Intent
import android.net.Uri
import java.io.File

object ResultIntents {
    /** The result that carries the chosen file as its data Uri. */
    fun create(file: File): Intent {
        return Intent().setData(Uri.fromFile(file))
    }
}
