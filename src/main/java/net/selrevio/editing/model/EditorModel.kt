/*
 * ViewModel holding the open project's reader in LiveData; EditorActivity fills it when created.
 */
package net.selrevio.editing.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.selrevio.project.AppProjectReader

class EditorModel : ViewModel() {
    val liveProjectInfo = MutableLiveData<AppProjectReader>()
}
