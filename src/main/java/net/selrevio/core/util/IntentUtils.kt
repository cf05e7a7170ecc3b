/*
 * Builds intents: an explicit one for an activity class, and a create-document request for an
 * openable file with a MIME type and suggested name.
 */
package net.selrevio.core.util

import android.content.Context
import android.content.Intent

object IntentUtils {
    /** The system's picker that creates a document of that type and title. */
    fun createCreateDocumentIntent(mimeType: String?, fileName: String): Intent {
        return Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_TITLE, fileName)
    }

    fun newIntent(context: Context, clazz: Class<*>): Intent {
        return Intent(context, clazz)
    }
}
