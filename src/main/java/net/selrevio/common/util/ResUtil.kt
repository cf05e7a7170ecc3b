/*
 * Resolves a string resource through the given context, so its configuration picks the language.
 */
package net.selrevio.common.util

import android.content.Context
import androidx.annotation.StringRes

object ResUtil {
    fun getString(@StringRes resId: Int, context: Context): String {
        return context.getString(resId)
    }
}
