/*
 * Keeps a view from taking repeated clicks while the coroutine work a click started is still
 * running.
 */
package net.selrevio.common.util

import android.view.View
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

object ViewClickHelper {
    /**
     * Runs the block in a scope on the given context. The view is disabled until every coroutine
     * that the block started has ended, so further clicks are ignored while that work runs.
     */
    fun handleClick(view: View, context: CoroutineContext, block: CoroutineScope.() -> Unit) {
        if (!view.isEnabled) return
        view.isEnabled = false
        val job = Job()
        job.invokeOnCompletion { view.post { view.isEnabled = true } }
        CoroutineScope(context + job).block()
        // complete() lets the job end only after every coroutine launched in the scope has ended;
        // the handler then posts the re-enable to the main thread.
        job.complete()
    }
}
