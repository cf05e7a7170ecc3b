/*
 * Hosts the icon library fragment and handles taps on its items, either returning the tapped file
 * to the caller or offering save, share and edit actions. A save action stores the file in
 * selectedFile and starts a document-creation request. onActivityResult then reads selectedFile
 * back and writes bytes to the chosen Uri on a coroutine. Coroutines run in a MainScope owned by
 * the activity, and file work switches to Dispatchers.IO. Rasterizing makes a 256 by 256 PNG in a
 * temporary file, which is used both for sharing and for PNG saves.
 */
package net.selrevio.devutil.library

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileNotFoundException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.selrevio.BaseActivity
import net.selrevio.R
import net.selrevio.core.MyFileProvider
import net.selrevio.core.util.AppFile
import net.selrevio.core.util.IntentUtils
import net.selrevio.common.util.FileFactory
import net.selrevio.common.helper.ShareHelper
import net.selrevio.data.ResultIntents
import net.selrevio.devutil.design.IconDesignerActivity
import net.selrevio.utils.BitmapWriter
import net.selrevio.utils.SvgRasterizer
import net.selrevio.helper.ToastUtil
import org.apache.commons.io.FileUtils

class IconsLibraryActivity : BaseActivity(), CoroutineScope {

    /**
     * Delegating to scope lets the nested listeners call activity.launch, so their jobs belong to
     * the same scope that onDestroy cancels.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object Launcher{
        @JvmStatic
        fun createIntent(context: Context?, choiceMode: Boolean): Intent {
            val intent = Intent()
            intent.putExtra("choice_mode_enabled", choiceMode)
            intent.setClass(context!!, IconsLibraryActivity::class.java)

            return intent
        }

    }



    private val scope = MainScope()

    /**
     * The file picked in the action dialog, kept from the start of the document request until its
     * result arrives. Each save action overwrites it.
     */
    private var selectedFile: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or a result without data ends here, so nothing is written.
        if (resultCode != RESULT_OK || data == null) return

        // 1: save the SVG file itself, 2: save it rendered as PNG
        when (requestCode) {
            1 -> launch {
                createDocumentFile(selectedFile, data.data)
            }
            2 -> launch {
                writeSvgImageFileToDocument(data.data)
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)


        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val iconsLibraryFragment = IconsLibraryFragment.newInstance()
        transaction.add(R.id.fragment_container_view, iconsLibraryFragment)
        transaction.show(iconsLibraryFragment)
        transaction.commit()

        val choiceModeEnabled = intent.getBooleanExtra("choice_mode_enabled", false)
        if (choiceModeEnabled) {
            toolbar.setSubtitle(R.string.select_icon)
        }

        // The listener is attached to the fragment instance directly, after the commit has been
        // queued, and carries the choice-mode flag read from the launching intent.
        iconsLibraryFragment.setOnItemClickListener(ItemClickListener(this, choiceModeEnabled))

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any save or share job still running in scope once the activity is gone.
        scope.cancel()
    }

    /**
     * Copies all of file into the document at fileUri, reading the bytes into memory at once and
     * writing them in one call. If the stream cannot be opened, or any step throws, the document
     * that was just created is deleted so no empty or partial file is left behind. A
     * FileNotFoundException from that delete is only logged. A null Uri fails at the !! and goes
     * to the catch, where the delete is skipped.
     */
    suspend fun createDocumentFile(file: File?, fileUri: Uri?) {
        withContext(Dispatchers.IO) {
            try {
                val outputStream = self.contentResolver.openOutputStream(fileUri!!)
                if (outputStream == null) {
                    ToastUtil.show(self, "OutputStream is Null")
                    DocumentsContract.deleteDocument(self.contentResolver, fileUri)
                    return@withContext
                } else outputStream.use {
                    val bytes = FileUtils.readFileToByteArray(file)
                    outputStream.write(bytes)
                    outputStream.flush()
                }
                ToastUtil.show(self, getString(R.string.toast_save_success))
            } catch (e: Exception) {
                ToastUtil.show(self, String.format("Save File : %s", e.toString()))
                e.printStackTrace()
                try {
                    if (fileUri != null) {
                        DocumentsContract.deleteDocument(self.contentResolver, fileUri)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Shares a PNG rendering rather than the SVG itself. The temporary PNG is exposed through
     * FileProvider under the app's authority, so receiving apps read it through a content Uri.
     */
    suspend fun shareSvg(svgFile: File) {
        withContext(Dispatchers.IO) {
            val tempNewFile = rasterizeToTempPng(svgFile)
            val uri = FileProvider.getUriForFile(
                self, MyFileProvider.getAuthority(self), tempNewFile)
            ShareCompat.IntentBuilder.from(self)
                .setStream(uri)
                .setType("image/png")
                .startChooser()

        }

    }

    /**
     * Renders file at a fixed 256 by 256 size and writes it next to a time-based temporary file by
     * appending ".png" to that file's path, so a path /cache/t becomes /cache/t.png. The bitmap is
     * recycled once written, since only the file is needed afterwards.
     */
    private fun rasterizeToTempPng(file: File): File {
        val bitmap = SvgRasterizer.rasterize(file, 256, 256)
        val tempFile = AppFile.getTimeTemporaryFile(self)
        val newFile = FileFactory.createFile(tempFile.absolutePath + ".png")
        BitmapWriter.write(bitmap, newFile)
        bitmap.recycle()

        return newFile
    }

    /**
     * Handles request code 2: the selected SVG is rasterized, then createDocumentFile copies the
     * PNG into the chosen document. Nothing is written when no file was selected.
     */
    suspend fun writeSvgImageFileToDocument(fileUri: Uri?) {
        withContext(Dispatchers.IO) {
            val svgFile = selectedFile ?: return@withContext
            val newFile = rasterizeToTempPng(svgFile)
            createDocumentFile(newFile, fileUri)
        }

    }

    class ItemClickListener(private val activity: IconsLibraryActivity, private val choiceMode: Boolean) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // The adapter's data is treated as a list of File, and position indexes it directly.
            val fileList = adapter.data as List<File>
            val file = fileList[position]
            if (choiceMode) {
                // In choice mode, the tapped file goes back through ResultIntents and the activity
                // closes, so no action dialog appears.
                activity.setResult(RESULT_OK, ResultIntents.create(file))
                activity.finish()
            } else {
                MaterialAlertDialogBuilder(activity)
                    .setItems(activity.resources.getStringArray(R.array.icons_library_action_items),
                        ActionDialogListener(this, file))
                    .show()
            }
        }

        /**
         * Maps the dialog row index to an action on file and reaches the activity through the
         * outer listener.
         */
        internal class ActionDialogListener(private val listener: ItemClickListener, private val file: File) :
            DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                val activity = listener.activity
                // 0: save as PNG, 1: save as SVG, 2: share, 3: open in the icon designer
                when (which) {
                    0 -> {
                        activity.selectedFile = file
                        // The suggested title appends ".png" to the full name, so "star.svg" is
                        // offered as "star.svg.png".
                        val intent =
                            IntentUtils.createCreateDocumentIntent(MimeTypeMap.getSingleton().getMimeTypeFromExtension("png"),
                                file.name + ".png")
                        // Request code 2 sends the result to writeSvgImageFileToDocument, which
                        // reads the selectedFile set just above.
                        activity.startActivityForResult(intent, 2)
                    }

                    1 -> {
                        activity.selectedFile = file
                        val intent = IntentUtils.createCreateDocumentIntent(MimeTypeMap.getSingleton().getMimeTypeFromExtension("svg"),
                            file.name + ".svg")
                        // Request code 1 makes onActivityResult copy the selected file's raw bytes
                        // unchanged.
                        activity.startActivityForResult(intent, 1)
                    }

                    // Runs in the activity's scope, so the share job is cancelled along with it.
                    2 -> activity.launch {
                        activity.shareSvg(file)
                    }


                    3 -> {
                        // The designer receives the icon as a file Uri in the data of an
                        // ACTION_SEND intent that is addressed explicitly to IconDesignerActivity.
                        val intent = IntentUtils.newIntent(activity, IconDesignerActivity::class.java)
                        intent.setAction(Intent.ACTION_SEND)
                        intent.setData(Uri.fromFile(file))
                        ShareHelper.send(intent, activity)
                    }


                }
            }
        }

    }
}
