/*
 * Starts the activity of the given intent from the given context, unchanged.
 */
package net.selrevio.common.helper

import android.content.Context
import android.content.Intent

object ShareHelper {
    fun send(intent: Intent, context: Context) {
        context.startActivity(intent)
    }
}
