/*
 * Opens ImportActivity on zips built for each case. A zip with app.json is a project: a dialog
 * shows its details, and confirming copies it into its own folder under the projects folder and
 * opens the editor. A zip with config.json is a module, copied into the IDE module folder only on
 * confirm. An unreadable config, a project name that leaves the projects folder or a zip that
 * cannot be opened ends the activity with a toast.
 */
package net.selrevio

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import net.selrevio.core.config.AppProjectConfig
import net.selrevio.editor.ui.activity.EditorActivity
import net.selrevio.project.ProjectConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each entry is a name and its text, written into a temporary zip whose file Uri is returned.
     */
    private fun zipOf(vararg entries: Pair<String, String>): Uri {
        val file = File.createTempFile("import", ".zip")
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
        }
        return Uri.fromFile(file)
    }

    /** Opens the zip as Android does and waits for the dialog or the end. */
    private fun open(vararg entries: Pair<String, String>): ImportActivity {
        // Clearing the recorded dialogs makes the latest dialog one from this import.
        ShadowDialog.reset()
        val intent = Intent(Intent.ACTION_VIEW, zipOf(*entries))
        val activity = Robolectric.buildActivity(ImportActivity::class.java, intent).setup().get()
        // Waits for a dialog or for the activity to finish, since a refused zip finishes without
        // one.
        awaitTrue { ShadowDialog.getLatestDialog() != null || activity.isFinishing }
        return activity
    }

    private fun project(name: String) =
        """{"name":"$name","packageName":"com.example.demo","versionName":"1.2","versionCode":12,"userPermission":["INTERNET","VIBRATE"]}"""

    @Test
    fun projectZipIsCopiedIntoProjectsAndOpened() {
        // Built first; the editor start is then read through its shadow.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        open("app.json" to project("demo"), "main.lua" to "print(1)")
        val dialog = latestDialog()
        assertEquals("demo", dialog.title())
        assertEquals(
            listOf("Package name: com.example.demo", "Version name: 1.2", "Version code: 12", "\u6743\u9650\u6e05\u5355: 2"),
            dialog.items())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val editor = await { shadowOf(main).nextStartedActivity }
        val dir = File(ProjectConfig.getProjectDir(), "demo")
        assertEquals(dir.path, editor.getStringExtra(EditorActivity.EXTRA_PROJECT_DIR))
        // Entries must land unchanged in the folder named after the project.
        assertEquals("print(1)", File(dir, "main.lua").readText())
        assertTrue(File(dir, "app.json").exists())
    }

    @Test
    fun badProjectsAreRefused() {
        // Text that is not JSON gives no dialog; the activity finishes with prompt_project_bad.
        val unreadable = open("app.json" to "not json")
        assertTrue(unreadable.isFinishing)
        assertEquals(app.getString(R.string.prompt_project_bad), ShadowToast.getTextOfLatestToast())

        // The name "../escaped" would resolve beside the projects folder. After confirming, the
        // import must be refused and nothing created there.
        val climbing = open("app.json" to project("../escaped"))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitTrue { climbing.isFinishing }
        assertEquals(app.getString(R.string.prompt_project_bad), ShadowToast.getTextOfLatestToast())
        assertFalse(File(ProjectConfig.getProjectDir().parentFile, "escaped").exists())

        val missing = Uri.fromFile(File(app.cacheDir, "missing.zip"))
        val unopened = Robolectric.buildActivity(ImportActivity::class.java, Intent(Intent.ACTION_VIEW, missing)).setup().get()
        awaitTrue { unopened.isFinishing }
        // A missing file must finish with a toast whose text starts with the exception's class
        // name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"))
    }

    @Test
    fun moduleZipIsCopiedIntoModulesOnImportOnly() {
        val config = """{"name":"mod","displayName":"My module","author":"me","version":"1.0","description":"does things"}"""
        val modules = AppProjectConfig.getIDEModuleDir(app)
        val cancelled = open("config.json" to config)
        // Declining must finish the activity without copying; idle lets the click's work run
        // first.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(cancelled.isFinishing)
        assertFalse(File(modules, "mod").exists())

        open("config.json" to config)
        val dialog = latestDialog()
        assertEquals("My module", dialog.title())
        assertEquals(listOf("Author: me", "Version: 1.0", "Description: does things"), dialog.items())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitTrue { ShadowToast.getTextOfLatestToast() == app.getString(R.string.prompt_import_success) }
        // The module folder is named after "name", not displayName, and config.json must be copied
        // unchanged.
        assertEquals(config, File(modules, "mod/config.json").readText())
    }
}
