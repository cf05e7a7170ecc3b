// Stand-in for com.androlua.util.ZipUtil, which no registry serves: only the unzip that the app
// calls.
package com.androlua.util

import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

object ZipUtil {
    /** Unpacks the zip stream into destDir, folders included; entries that climb out are skipped. */
    fun unzip(input: InputStream?, destDir: String) {
        val root = File(destDir).canonicalFile
        ZipInputStream(input ?: return).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(root, entry.name).canonicalFile
                if (file.path.startsWith(root.path + File.separator)) {
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        file.parentFile?.mkdirs()
                        file.outputStream().use { zip.copyTo(it) }
                    }
                }
                entry = zip.nextEntry
            }
        }
    }
}
