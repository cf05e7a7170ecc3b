/*
 * Overwrites a file with the text; a null file means nothing is written.
 */
package net.selrevio.core.util

import java.io.File

object FileUtil {
    fun write(file: File?, text: String) {
        file?.writeText(text)
    }
}
