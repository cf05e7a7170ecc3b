/*
 * Runs in native graphics mode so that SVGs are really drawn and PNG pixels can be read. The first
 * test sends a shipped SVG to IconDesignerActivity and checks the saved PNG's size, background and
 * centre. The second runs the project icon flow: editor, selection dialog, designer, icons library
 * and back. Robolectric passes results between activities by hand, so each result is fed to its
 * caller with receiveResult.
 */
package net.selrevio

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import net.selrevio.core.util.AppFile
import net.selrevio.devutil.design.IconDesignerActivity
import net.selrevio.devutil.library.IconsLibraryActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IconDesignerTest {
    @Test
    fun savesTheSentSvgAsAPngOnAPlainBackground() {
        val svg = File(AppFile.getAssetDir(RuntimeEnvironment.getApplication(), "icons"), "circle")
        val intent = Intent(Intent.ACTION_SEND).setData(Uri.fromFile(svg))
        val designer = Robolectric.buildActivity(IconDesignerActivity::class.java, intent).setup().get()
        assertTrue(designer.findViewById<ImageView>(R.id.preview).drawable != null)
        designer.clickMenu(R.id.save)
        assertEquals(Activity.RESULT_OK, shadowOf(designer).resultCode)
        assertTrue(designer.isFinishing)
        val png = BitmapFactory.decodeFile(IconDesignerActivity.getResultPath(shadowOf(designer).resultIntent))
        assertEquals(192, png.width)
        // In a 192-pixel square, (2, 2) lies outside the circle and shows the white background.
        // The centre (96, 96) must carry the circle's fill.
        assertEquals(Color.WHITE, png.getPixel(2, 2))
        assertEquals(0xFFE53935.toInt(), png.getPixel(96, 96))
    }

    @Test
    fun makesTheProjectIconFromALibraryPick() {
        val (controller, dir) = openProjectEditor()
        val editor = controller.get()
        val icon = editor.findViewById<ImageView>(R.id.icon)
        val placeholder = icon.drawable
        editor.findViewById<View>(R.id.icon_parent).performClick()
        // Row 0 of the selection dialog must start an activity for result, and the designer is
        // built from that intent.
        selectionRows().row(0).performClick()
        val toDesigner = shadowOf(editor).nextStartedActivityForResult.intent
        val designer = Robolectric.buildActivity(IconDesignerActivity::class.java, toDesigner).setup().get()

        // With no SVG in its intent, the designer must start by asking the icons library for one.
        val toLibrary = shadowOf(designer).nextStartedActivityForResult.intent
        assertEquals(IconsLibraryActivity::class.java.name, toLibrary.component!!.className)
        val library = Robolectric.buildActivity(IconsLibraryActivity::class.java, toLibrary).setup().get()
        library.findViewById<View>(R.id.fragment_container_view).find(RecyclerView::class.java)!!.row(1).performClick()
        shadowOf(designer).receiveResult(toLibrary, shadowOf(library).resultCode, shadowOf(library).resultIntent)
        designer.clickMenu(R.id.save)
        val result = shadowOf(designer).resultIntent
        shadowOf(editor).receiveResult(toDesigner, shadowOf(designer).resultCode, result)

        // The project's icon.png must equal the designer's PNG byte for byte.
        assertArrayEquals(File(IconDesignerActivity.getResultPath(result)!!).readBytes(), File(dir, "icon.png").readBytes())
        // The preview is swapped after the file is written, so the test waits for a different
        // drawable.
        awaitTrue { icon.drawable !== placeholder }
    }
}
