/*
 * Ties coroutine work to a view's window attachment, and gets a fragment's host activity, which
 * throws when the fragment has none.
 */
package net.selrevio.common.utils

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** Runs the block in a scope on the given context; the scope is cancelled when the view detaches. */
fun bindScope(view: View, context: CoroutineContext, block: CoroutineScope.() -> Unit) {
    // SupervisorJob keeps one failing coroutine from cancelling the others; only detaching cancels
    // the whole scope.
    val scope = CoroutineScope(SupervisorJob() + context)
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            // The listener removes itself, so the view stops referencing the cancelled scope.
            v.removeOnAttachStateChangeListener(this)
            scope.cancel()
        }
    })
    scope.block()
}

fun getActivity(fragment: Fragment): Activity {
    return fragment.requireActivity()
}
