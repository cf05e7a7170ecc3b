/*
 * Reports night mode from the context's configuration, keeping only the night bits of uiMode and
 * comparing them with UI_MODE_NIGHT_YES.
 */
package net.selrevio.helper

import android.content.Context
import android.content.res.Configuration

object ThemeHelper {
    /** True when the configuration's night flag is set. */
    fun isNightMode(context: Context): Boolean {
        val nightFlag = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightFlag == Configuration.UI_MODE_NIGHT_YES
    }
}
