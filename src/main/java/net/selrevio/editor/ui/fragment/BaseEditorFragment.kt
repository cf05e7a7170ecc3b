/*
 * Base for editor pages hosted in EditorActivity, which passes key presses to onKeyEvent first.
 */
package net.selrevio.editor.ui.fragment

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import net.selrevio.editor.ui.activity.EditorActivity

abstract class BaseEditorFragment : Fragment() {
    abstract val viewPager: ViewPager?

    /** True when the fragment consumed the key. */
    abstract fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean

    /** The editor's toolbar. */
    fun getController(): View {
        // Throws unless attached to an EditorActivity: requireActivity fails when detached, and
        // the cast fails for any other host.
        return (requireActivity() as EditorActivity).toolbar
    }
}
