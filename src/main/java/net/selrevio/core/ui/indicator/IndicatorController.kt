/*
 * A custom navigator for a MagicIndicator that drives a ViewPager2. The colour setters only store
 * values. attachTo builds a TabStrip that reads the background once, when built, and the text
 * colours on every selection, so the setters belong before attachTo. bind reports pager page
 * changes back to the indicator, and that report is also what moves the highlight after a tap.
 */
package net.selrevio.core.ui.indicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Builds the tab strip of a MagicIndicator: one tab per title, visibleCount of them sharing the
 * strip's width before it scrolls. A tab tap moves the pager.
 */
class IndicatorController(
    private val context: Context,
    private val viewPager: ViewPager2,
    private val titles: Array<String>,
    private val visibleCount: Int
) {
    private var selectedColor = Color.BLACK
    private var normalColor = Color.GRAY
    private var backgroundColors: List<Int> = emptyList()

    fun setSelectedColor(color: Int) {
        selectedColor = color
    }

    fun setNormalColor(color: Int) {
        normalColor = color
    }

    fun setBackgroundColors(colors: List<Int>) {
        backgroundColors = colors
    }

    fun attachTo(indicator: MagicIndicator) {
        indicator.navigator = TabStrip()
    }

    private inner class TabStrip : HorizontalScrollView(context), MagicIndicator.Navigator {
        private val tabs = LinearLayout(context)

        init {
            isHorizontalScrollBarEnabled = false
            isFillViewport = true
            addView(tabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            titles.forEachIndexed { index, title ->
                val tab = TextView(context)
                tab.text = title
                tab.gravity = Gravity.CENTER
                // The tap only changes the pager's page; the highlight follows when that page
                // reaches onPageSelected.
                tab.setOnClickListener { viewPager.currentItem = index }
                tabs.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            // No colours leave no background, one gives a solid fill, and two or more give a
            // left-to-right gradient.
            background = when (backgroundColors.size) {
                0 -> null
                1 -> ColorDrawable(backgroundColors[0])
                else -> GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backgroundColors.toIntArray())
            }
            // Marks the pager's current page at once, so the strip starts in step with it.
            onPageSelected(viewPager.currentItem)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // At least 1, so zero titles never divide by zero. Width 1080 with five titles and
            // visibleCount 4 gives tabs of 270 and a scrolling strip; two titles give 540 each.
            val shown = minOf(titles.size, visibleCount).coerceAtLeast(1)
            val tabWidth = MeasureSpec.getSize(widthMeasureSpec) / shown
            for (i in 0 until tabs.childCount) {
                tabs.getChildAt(i).layoutParams.width = tabWidth
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        override fun onPageSelected(position: Int) {
            for (i in 0 until tabs.childCount) {
                val tab = tabs.getChildAt(i) as TextView
                tab.isSelected = i == position
                tab.setTextColor(if (i == position) selectedColor else normalColor)
            }
            // An index with no tab only updates the colours.
            val tab = tabs.getChildAt(position) ?: return
            // Centres the chosen tab: a tab at left 540, 270 wide, in a 1080 strip scrolls to 540
            // - 405 = 135.
            smoothScrollTo(tab.left - (width - tab.width) / 2, 0)
        }
    }

    companion object {
        /** Keeps the indicator on the pager's page: a swipe moves the selection. */
        fun bind(viewPager: ViewPager2, indicator: MagicIndicator) {
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    indicator.onPageSelected(position)
                }
            })
        }
    }
}
