/*
 * Draws an SVG file into a new ARGB bitmap of the requested size.
 */
package net.selrevio.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import com.caverock.androidsvg.SVG
import java.io.File

object SvgRasterizer {
    /** The SVG drawn to fill a bitmap of that size. */
    fun rasterize(file: File, width: Int, height: Int): Bitmap {
        val svg = file.inputStream().use { SVG.getFromInputStream(it) }
        // Without a viewBox, resizing would only change the canvas size. Giving the SVG a viewBox
        // from its own size makes the new width and height scale the drawing instead.
        if (svg.documentViewBox == null) svg.setDocumentViewBox(0f, 0f, svg.documentWidth, svg.documentHeight)
        svg.setDocumentWidth(width.toFloat())
        svg.setDocumentHeight(height.toFloat())
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        svg.renderToCanvas(Canvas(bitmap))
        return bitmap
    }
}
