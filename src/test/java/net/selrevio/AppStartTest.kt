/*
 * Checks the launcher. It lists project folders sorted by name, opens the editor with the chosen
 * folder's path and opens each tool from the menu. The activity must be held by
 * ActivityStackManager while alive and dropped once destroyed. Other screens must show their title
 * and close on up, and the default night mode must follow the configuration's night qualifier.
 */
package net.selrevio

import android.text.SpannableString
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import java.io.File
import net.selrevio.devutil.apireader.ApiReaderActivity
import net.selrevio.devutil.library.IconsLibraryActivity
import net.selrevio.editor.ui.activity.EditorActivity
import net.selrevio.project.ProjectConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherListsProjectsAndLeadsToEveryTool() {
        // beta is made first, so the expected alpha-then-beta order must come from sorting rather
        // than from the order of creation.
        File(ProjectConfig.getProjectDir(), "beta").mkdirs()
        File(ProjectConfig.getProjectDir(), "alpha").mkdirs()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertEquals("Selrevio", main.toolbar().title)
        val list = main.findViewById<ListView>(R.id.project_list)
        assertEquals(listOf("alpha", "beta"), (0 until list.count).map { list.getItemAtPosition(it) })

        // Position 1 is beta, so the editor extra must be beta's full path.
        shadowOf(list).performItemClick(1)
        val editor = shadowOf(main).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, editor.component!!.className)
        assertEquals(File(ProjectConfig.getProjectDir(), "beta").path, editor.getStringExtra(EditorActivity.EXTRA_PROJECT_DIR))
        main.clickMenu(R.id.api_reader)
        assertEquals(ApiReaderActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.clickMenu(R.id.icons_library)
        assertEquals(IconsLibraryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val stack = ActivityStackManager.accessor.obtain()
        assertSame(main, stack.findActivity(MainActivity::class.java))
        // After the full lifecycle runs to destroy, the stack must no longer find the activity.
        controller.pause().stop().destroy()
        assertNull(stack.findActivity(MainActivity::class.java))
    }

    @Test
    fun otherScreensShowTheirTitleAndCloseOnUp() {
        val library = Robolectric.buildActivity(IconsLibraryActivity::class.java).setup().get()
        assertEquals(library.getString(R.string.title_icons_library), library.supportActionBar!!.title)
        // The toolbar's first ImageButton is taken as the up button; clicking it must finish the
        // screen.
        library.toolbar().find(ImageButton::class.java)!!.performClick()
        assertTrue(library.isFinishing)

        library.setSupportActionBar(Toolbar(library).apply { title = SpannableString("Styled") })
        // The title is a styled CharSequence, so it is compared through toString. Setting null
        // afterwards must also go through without error.
        assertEquals("Styled", library.supportActionBar!!.title.toString())
        library.setSupportActionBar(null)
    }

    @Test
    @Config(qualifiers = "night")
    fun nightConfigurationTurnsNightModeOn() {
        // Runs under the night qualifier, so the app must have set the default mode from the
        // configuration before the test body.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    @Config(qualifiers = "notnight")
    fun dayConfigurationTurnsNightModeOff() {
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
