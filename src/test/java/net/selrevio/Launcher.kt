/*
 * Boots the app the way a home screen would, under Robolectric with native graphics, and reports
 * what ended up on screen. start resolves the launch intent from the package manager and loads the
 * activity class it names. It then builds and sets up that activity and drains the main looper.
 * Finally it hands the decor view to printTexts and to a bitmap draw that is saved as a PNG.
 */
package net.selrevio

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): Robolectric, the host, starts the activity that the manifest's
 * MAIN/LAUNCHER filter names, as Android would; the texts on its screen are printed and a PNG of
 * it is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // Runs work posted during setup so the screen is read in its settled state.
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.window.decorView
        println("Started ${launcher.name}; on its screen:")
        printTexts(screen)
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Hidden and gone subtrees are skipped whole, so only texts a user could see are printed,
        // depth first in child order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
