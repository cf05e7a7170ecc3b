/*
 * Keeps one rendered bitmap in icon. The first showIcon fills it, from the launching intent's data
 * path or from a library pick, and each later pick replaces it. Save writes it to a fresh cache
 * file and finishes with that file's path. Tapping the preview starts another pick at any time.
 */
package net.selrevio.devutil.design

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import java.io.File
import net.selrevio.BaseActivity
import net.selrevio.R
import net.selrevio.common.util.FileFactory
import net.selrevio.core.util.AppFile
import net.selrevio.devutil.library.IconsLibraryActivity
import net.selrevio.utils.BitmapWriter
import net.selrevio.utils.SvgRasterizer

/**
 * Makes a PNG app icon from an SVG: the one it was sent (ACTION_SEND, data = the file's Uri), or
 * one picked from the icons library. Save hands the PNG's path back (getResultPath).
 */
class IconDesignerActivity : BaseActivity() {
    companion object {
        private const val EXTRA_PATH = "path"
        private const val REQUEST_PICK_ICON = 1
        /**
         * Icons are 192 by 192 pixels, both when rasterized and when saved.
         */
        private const val ICON_SIZE = 192

        fun getResultPath(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_PATH)
        }
    }

    private lateinit var preview: ImageView
    /** The designed icon, as the preview shows it and Save writes it. */
    private var icon: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_designer)
        setSupportActionBar(findViewById(R.id.toolbar))
        preview = findViewById(R.id.preview)
        preview.setOnClickListener { pickIcon() }

        val path = intent.data?.path
        // With no file in the launching intent, the picker opens at once.
        if (path != null) showIcon(File(path)) else pickIcon()
    }

    private fun pickIcon() {
        startActivityForResult(IconsLibraryActivity.createIntent(this, true), REQUEST_PICK_ICON)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.data?.path
        // A cancelled pick, or a result with no path, keeps the current icon.
        if (requestCode == REQUEST_PICK_ICON && resultCode == RESULT_OK && path != null) {
            showIcon(File(path))
        }
    }

    private fun showIcon(file: File) {
        icon = render(file)
        preview.setImageBitmap(icon)
    }

    /** The icon drawn on a plain background. */
    private fun render(file: File): Bitmap {
        val drawn = SvgRasterizer.rasterize(file, ICON_SIZE, ICON_SIZE)
        val bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // White first, so transparent parts of the SVG come out white in the saved icon.
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(drawn, 0f, 0f, null)
        // The rasterized copy is drawn already, so its memory is freed; only the composed bitmap
        // is kept.
        drawn.recycle()
        return bitmap
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.editor_manifest_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val bitmap = icon
        // Other items, and Save before any icon exists, get the default handling.
        if (item.itemId != R.id.save || bitmap == null) return super.onOptionsItemSelected(item)
        // A new file named by the current time plus ".png", with its folders created.
        val file = FileFactory.createFile(AppFile.getTimeTemporaryFile(this).path + ".png")
        BitmapWriter.write(bitmap, file)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_PATH, file.path))
        finish()
        return true
    }
}
