/*
 * Converts dp to whole pixels by screen density, truncating: 3dp at density 1.5 gives 4.
 */
package net.selrevio.core.util

import android.content.Context
import android.util.TypedValue

object UiUtil {
    fun dp2px(context: Context, dp: Float): Int {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }
}
