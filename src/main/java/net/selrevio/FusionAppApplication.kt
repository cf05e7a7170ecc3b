/*
 * Sets the app-wide night mode at startup from ThemeHelper.isNightMode, before any activity is
 * created, so activities start in that mode.
 */
package net.selrevio

import androidx.appcompat.app.AppCompatDelegate
import com.androlua.LuaApplication
import net.selrevio.helper.ThemeHelper

class FusionAppApplication: LuaApplication() {
    override fun onCreate() {
        super.onCreate()
        if (ThemeHelper.isNightMode(this))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}
