package net.selrevio.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.caverock.androidsvg.SVG
import java.io.File

object SvgRasterizer {
    /** The SVG drawn to fill a bitmap of that size. */
    fun rasterize(file: File, width: Int, height: Int): Bitmap {
        val svg = file.inputStream().use { SVG.getFromInputStream(it) }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        svg.renderToCanvas(Canvas(bitmap), RectF(0f, 0f, width.toFloat(), height.toFloat()))
        return bitmap
    }
}
