// Stand-in for com.androlua.LuaUtil, which no registry serves: only the folder copy that the app
// calls.
package com.androlua

import java.io.File

object LuaUtil {
    /** Copies the tree under src into dest, creating dest and overwriting files already there. */
    fun copyDir(src: File, dest: File) {
        src.copyRecursively(dest, overwrite = true)
    }
}
