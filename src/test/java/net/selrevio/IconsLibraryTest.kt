/*
 * Covers IconsLibraryActivity. The shipped icons live in filesDir/icons as extension-less files
 * such as circle and square. In choice mode a tap returns the icon's file path and finishes.
 * Otherwise a tap opens a list of actions, and the index chosen picks the action: 0 saves a PNG, 1
 * saves the SVG itself, 2 shares a PNG and 3 opens the designer. Saving goes through a
 * create-document picker, which saveTo answers by registering an in-memory stream for the returned
 * Uri.
 */
package net.selrevio

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayOutputStream
import java.io.File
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
class IconsLibraryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val iconsDir = File(app.filesDir, "icons")

    private fun open(choiceMode: Boolean) = Robolectric.buildActivity(
        IconsLibraryActivity::class.java, IconsLibraryActivity.createIntent(app, choiceMode)).setup().get()

    private fun IconsLibraryActivity.tap(row: Int) {
        // The rows sit in a RecyclerView inside the fragment container, not in the container
        // itself.
        val list = findViewById<RecyclerView>(R.id.fragment_container_view).find(RecyclerView::class.java)!!
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** Taps the circle icon and the action; returns the library. */
    private fun act(action: Int) = open(false).apply {
        tap(0)
        latestDialog().listView.performItemClick(null, action, 0L)
        idle()
    }

    /** Answers the create-document picker with a document whose bytes come back. */
    private fun IconsLibraryActivity.saveTo(resultCode: Int): ByteArrayOutputStream {
        val picker = shadowOf(this).nextStartedActivityForResult
        // The Uri is made from the suggested title, and registerOutputStream sends whatever the
        // library writes there into bytes.
        val document = Uri.parse("content://documents/" + picker.intent.getStringExtra(Intent.EXTRA_TITLE))
        val bytes = ByteArrayOutputStream()
        shadowOf(contentResolver).registerOutputStream(document, bytes)
        shadowOf(this).receiveResult(picker.intent, resultCode, Intent().setData(document))
        return bytes
    }

    @Test
    fun listsTheShippedIconsAndHandsOneBackInChoiceMode() {
        val library = open(true)
        assertEquals(app.getString(R.string.select_icon), library.toolbar().subtitle)
        val list = library.findViewById<RecyclerView>(R.id.fragment_container_view).find(RecyclerView::class.java)!!
        // Four shipped icons; row 2 is square.
        assertEquals(4, list.adapter!!.itemCount)
        library.tap(2)
        assertEquals(Activity.RESULT_OK, shadowOf(library).resultCode)
        assertEquals(File(iconsDir, "square").path, shadowOf(library).resultIntent.data!!.path)
        assertTrue(library.isFinishing)
    }

    @Test
    fun savesAsPng() {
        val library = act(0)
        val picker = shadowOf(library).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("image/png", picker.type)
        assertEquals("circle.png", picker.getStringExtra(Intent.EXTRA_TITLE))
        val bytes = library.saveTo(Activity.RESULT_OK)
        // The write ends after the result is handled, so the test waits until some bytes have
        // arrived.
        val png = await { bytes.toByteArray().takeIf { it.isNotEmpty() } }
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        // The PNG is 256 by 256, and its centre (128, 128) must carry the circle's fill.
        assertEquals(256 to 256, bitmap.width to bitmap.height)
        assertEquals(0xFFE53935.toInt(), bitmap.getPixel(128, 128))
    }

    @Test
    fun savesTheSvgItselfAndNothingWhenCancelled() {
        // The cancelled run comes first; its stream must stay empty while the accepted run gets
        // the SVG's exact bytes.
        val cancelled = act(1).saveTo(Activity.RESULT_CANCELED)
        val saved = act(1).saveTo(Activity.RESULT_OK)
        await { saved.size().takeIf { it > 0 } }
        assertArrayEquals(File(iconsDir, "circle").readBytes(), saved.toByteArray())
        assertEquals(0, cancelled.size())
    }

    @Test
    fun sharesAsPngThroughTheFileProvider() {
        val library = act(2)
        // Sharing is wrapped in a chooser. The inner send carries a content Uri under the
        // net.selrevio.provider authority, which must decode as a 256-wide PNG.
        val chooser = await { shadowOf(library).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("net.selrevio.provider", stream.authority)
        val bitmap = library.contentResolver.openInputStream(stream)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(256, bitmap.width)
    }

    @Test
    fun opensTheIconInTheDesigner() {
        // Action 3 must start the designer with ACTION_SEND and the icon's file Uri, the same form
        // IconDesignerTest sends.
        val designer = shadowOf(act(3)).nextStartedActivity
        assertEquals(IconDesignerActivity::class.java.name, designer.component!!.className)
        assertEquals(Intent.ACTION_SEND, designer.action)
        assertEquals(Uri.fromFile(File(iconsDir, "circle")), designer.data)
    }
}
