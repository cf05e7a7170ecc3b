/*
 * Base activity for screens that page content with a ViewPager2 under a MagicIndicator tab strip.
 * onCreate inflates the shared layout, installs the toolbar as the action bar and looks up the
 * pager and indicator. Subclasses must therefore call super.onCreate before touching these
 * lateinit fields or calling setupTabs. setupTabs builds an IndicatorController over the given
 * titles, colors it from colorAccent, attaches it to the indicator and binds the indicator to the
 * pager.
 */
package net.selrevio.devutil.apireader

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.viewpager2.widget.ViewPager2
import net.selrevio.BaseActivity
import net.selrevio.R
import net.selrevio.common.utils.ColorUtil
import net.selrevio.core.ui.indicator.IndicatorController
import net.lucode.hackware.magicindicator.MagicIndicator

abstract class MultiPageActivity : BaseActivity() {
    lateinit var toolbar: Toolbar
    lateinit var viewPager: ViewPager2
    lateinit var indicator: MagicIndicator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mutilpage_general)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        viewPager = findViewById(R.id.view_pager)
        indicator = findViewById(R.id.indicator)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    fun setupTabs(titles: List<String>) {
        val controller = IndicatorController(
            this,
            viewPager,
            titles.toTypedArray(),
            3
        )
        val selectedColor = ContextCompat.getColor(this, R.color.colorAccent)
        controller.setSelectedColor(selectedColor)
        controller.setNormalColor(ColorUtil.withAlpha(selectedColor, 0.5f))
        // setAlphaComponent takes an alpha from 0 to 255, so 20 gives a nearly transparent accent
        // background.
        controller.setBackgroundColors(listOf(ColorUtils.setAlphaComponent(selectedColor, 20)))
        controller.attachTo(indicator)
        // Without this binding, swiping the pager would not move the indicator.
        IndicatorController.bind(viewPager, indicator)
    }
}
