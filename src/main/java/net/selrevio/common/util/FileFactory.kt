/*
 * Makes File objects from paths, and creates files on disk with their parent folders.
 */
package net.selrevio.common.util

import java.io.File

object FileFactory {
    fun child(dir: File, name: String): File {
        return File(dir, name)
    }

    fun fromPath(path: String): File {
        return File(path)
    }

    /** Creates the file, parent folders included, and returns it. */
    fun createFile(path: String): File {
        val file = File(path)
        file.parentFile?.mkdirs()
        // An existing file is left as it is, content included.
        file.createNewFile()
        return file
    }
}
