/*
 * Sets up editing for one project folder. It publishes a reader for the folder in the activity's
 * EditorModel, then adds a manifest editor fragment given the project's app.json and the themes
 * folder. Key presses reach that fragment before the activity.
 */
package net.selrevio.editor.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import java.io.File
import net.selrevio.BaseActivity
import net.selrevio.R
import net.selrevio.common.util.FileFactory
import net.selrevio.core.util.AppFile
import net.selrevio.editing.model.EditorModel
import net.selrevio.editor.ui.fragment.BaseEditorFragment
import net.selrevio.editor.ui.fragment.ManifestEditorFragment
import net.selrevio.project.AppProjectReader

/** Edits the project whose folder EXTRA_PROJECT_DIR names. */
class EditorActivity : BaseActivity() {
    companion object {
        const val EXTRA_PROJECT_DIR = "project_dir"
    }

    /**
     * Public so that BaseEditorFragment.getController can reach it.
     */
    lateinit var toolbar: Toolbar
    private lateinit var fragment: BaseEditorFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The folder path extra is required; a missing one throws.
        val dir = File(intent.getStringExtra(EXTRA_PROJECT_DIR)!!)
        ViewModelProvider(this)[EditorModel::class.java].liveProjectInfo.value = AppProjectReader(dir)
        fragment = ManifestEditorFragment.createInstance().apply {
            setConfigFile(FileFactory.child(dir, "app.json"))
            // The themes assets are first copied into app storage, where they are not there yet.
            setThemeDir(AppFile.getAssetDir(this@EditorActivity, "themes"))
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container_view, fragment)
            .commit()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The activity handles the key only when the fragment did not consume it.
        return fragment.onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event)
    }
}
