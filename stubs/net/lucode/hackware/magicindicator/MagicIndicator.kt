// Stand-in for MagicIndicator's tab strip view (net.lucode.hackware.magicindicator), which no
// registry serves: a frame that shows one navigator view and hands page changes on to it.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The view that draws the tabs; it follows the selected page. */
    interface Navigator {
        fun onPageSelected(position: Int)
    }

    var navigator: Navigator? = null
        set(value) {
            // MagicIndicator also fires navigator attach and detach hooks; here only the child
            // changes.
            field = value
            removeAllViews()
            if (value is View) addView(value)
        }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }
}
