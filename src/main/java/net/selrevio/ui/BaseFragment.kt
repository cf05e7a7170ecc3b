/*
 * Gives fragments access to their progress view and to the host activity's toolbar.
 */
package net.selrevio.ui

import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import net.selrevio.R

open class BaseFragment : Fragment() {
    /** The fragment's progress view. */
    val loadingView: View?
        get() = view?.findViewById(R.id.progressbar)

    /** The host's title, shown on its toolbar. */
    fun setTitle(@StringRes resId: Int) {
        getToolbar().setTitle(resId)
    }

    fun getToolbar(): Toolbar {
        // Searches the host activity's layout, not the fragment's. requireActivity throws while
        // the fragment is detached.
        return requireActivity().findViewById(R.id.toolbar)
    }
}
