/*
 * Serves file Uris through FileProvider; getAuthority gives the package name plus ".provider",
 * which must equal the authority the manifest declares.
 */
package net.selrevio.core

import android.content.Context
import androidx.core.content.FileProvider

/** The app's file provider, declared in the manifest with the cache folder's paths. */
class MyFileProvider : FileProvider() {
    companion object {
        fun getAuthority(context: Context): String {
            return context.packageName + ".provider"
        }
    }
}
