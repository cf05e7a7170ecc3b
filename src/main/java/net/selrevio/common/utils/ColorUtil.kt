/*
 * Scales a colour's alpha, rounding and clamping to 0–255: alpha 200 with factor 0.5 gives 100,
 * and with factor 2 gives 255.
 */
package net.selrevio.common.utils

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

object ColorUtil {
    /** The colour with its alpha scaled by factor. */
    fun withAlpha(color: Int, factor: Float): Int {
        val alpha = (Color.alpha(color) * factor).roundToInt().coerceIn(0, 255)
        return ColorUtils.setAlphaComponent(color, alpha)
    }
}
