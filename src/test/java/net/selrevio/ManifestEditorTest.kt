/*
 * Tests the project editor's manifest screen end to end under Robolectric. Each test opens the
 * demo project through openProjectEditor and drives the editor's fields, toolbar menu and
 * selection dialogs. It then destroys the activity and reads app.json back with Gson to see what
 * was persisted. Save results are observed through toasts, and themes, permissions and icon
 * sources are chosen from the latest selection dialog.
 */
package net.selrevio

import android.app.Activity
import android.content.Intent
import android.content.pm.PermissionInfo
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import java.io.File
import net.selrevio.core.config.AppConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManifestEditorTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only called after the activity is destroyed, so it reads what the editor left on disk at the
     * end.
     */
    private fun saved(dir: File) = Gson().fromJson(File(dir, "app.json").readText(), AppConfig::class.java)

    @Test
    fun editsTheFieldsAndWritesThemOnClose() {
        val (controller, dir) = openProjectEditor()
        val editor = controller.get()
        assertEquals("manifest", editor.supportActionBar!!.subtitle)
        val ids = listOf(R.id.app_name, R.id.app_package_name, R.id.app_version_name, R.id.app_version_code)
        val fields = ids.map { editor.findViewById<EditText>(it) }
        assertEquals(listOf("demo", "com.example.demo", "1.0", "1"), fields.map { it.text.toString() })
        // The config holds Dark.theme, and the label shows it without the suffix.
        assertEquals("Dark", editor.findViewById<TextView>(R.id.theme_tvw).text)

        listOf("renamed", "org.example.renamed", "2.0", "7").forEachIndexed { i, text -> fields[i].setText(text) }
        editor.clickMenu(R.id.save)
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        // The second save has an empty version code, and its toast carries the
        // NumberFormatException text. The final asserts expect that neither this failed save nor
        // closing puts "half saved" into app.json.
        fields[0].setText("half saved")
        fields[3].setText("")
        editor.clickMenu(R.id.save)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NumberFormatException"))
        controller.pause().stop().destroy()
        val config = saved(dir)
        assertEquals(listOf("renamed", "org.example.renamed", "2.0", "7"),
            listOf(config.name, config.packageName, config.versionName, config.versionCode.toString()))
    }

    @Test
    fun picksThemeAndPermissions() {
        // INTERNET is registered with a label so its row shows the label as a second line; VIBRATE
        // is not registered, so its row shows only the name.
        val internet = PermissionInfo().apply { name = "android.permission.INTERNET"; nonLocalizedLabel = "full network access" }
        shadowOf(app.packageManager).addPermissionInfo(internet)
        val (controller, dir) = openProjectEditor()
        val editor = controller.get()

        editor.findViewById<View>(R.id.theme_select).performClick()
        val themes = selectionRows()
        // Only the set of theme names is asserted, not their order.
        val names = (0 until themes.adapter!!.itemCount).map { themes.row(it).find(TextView::class.java)!!.text.toString() }
        assertEquals(setOf("Dark", "Default", "Light"), names.toSet())
        themes.row(names.indexOf("Light")).performClick()
        assertEquals("Light", editor.findViewById<TextView>(R.id.theme_tvw).text)

        editor.findViewById<View>(R.id.permission).performClick()
        val permissions = selectionRows()
        val all = (permissions.adapter as BaseQuickAdapter<*, *>).data
        assertEquals(327, all.size)
        // The data holds short names without the android.permission prefix, so lookups use
        // INTERNET and VIBRATE. INTERNET starts checked because the demo config already lists it.
        val internetRow = permissions.row(all.indexOf("INTERNET"))
        assertEquals("INTERNET\nfull network access", internetRow.find(TextView::class.java)!!.text.toString())
        assertTrue(internetRow.find(CheckBox::class.java)!!.isChecked)
        val vibrateRow = permissions.row(all.indexOf("VIBRATE"))
        assertEquals("VIBRATE", vibrateRow.find(TextView::class.java)!!.text.toString())
        // The row is fetched again after the click, since its holder may have been rebound.
        vibrateRow.performClick()
        assertTrue(permissions.row(all.indexOf("VIBRATE")).find(CheckBox::class.java)!!.isChecked)

        controller.pause().stop().destroy()
        // The theme is stored with its .theme suffix, and the new permission follows the one from
        // the config.
        assertEquals("Light.theme", saved(dir).theme)
        assertEquals(listOf("INTERNET", "VIBRATE"), saved(dir).userPermission)
    }

    @Test
    fun showsThePlaceholderThenTheIconPickedFromTheGallery() {
        val (controller, dir) = openProjectEditor()
        val editor = controller.get()
        val icon = editor.findViewById<ImageView>(R.id.icon)
        val placeholder = icon.drawable
        // openProjectEditor writes only app.json, so the editor starts from the bundled icon
        // resource.
        assertEquals(R.drawable.icon, shadowOf(placeholder).createdFromResId)

        editor.findViewById<View>(R.id.icon_parent).performClick()
        // Row 1 of the icon source dialog starts an ACTION_GET_CONTENT picker for a result.
        selectionRows().row(1).performClick()
        val picker = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val image = app.resources.openRawResource(R.drawable.icon).readBytes()
        val picked = Uri.parse("content://media/picked")
        // The shadow resolver serves the icon's own bytes for the picked URI, so the copy in
        // icon.png can be compared byte for byte.
        shadowOf(app.contentResolver).registerInputStream(picked, image.inputStream())
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(image, File(dir, "icon.png").readBytes())
        // The ImageView is refreshed asynchronously, so the test polls until its drawable is no
        // longer the placeholder.
        awaitTrue { icon.drawable !== placeholder }
    }
}
