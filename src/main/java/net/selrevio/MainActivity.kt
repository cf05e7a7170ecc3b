/*
 * Launcher screen built from a list view and a menu. The project list is rebuilt on every resume.
 * The click listener looks up the tapped row in that same projects list and hands the folder's
 * path to the editor. The two menu entries start the API reader and the icons library, and any
 * other item gets the default handling.
 */
package net.selrevio

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import java.io.File
import net.selrevio.core.util.IntentUtils
import net.selrevio.devutil.apireader.ApiReaderActivity
import net.selrevio.devutil.library.IconsLibraryActivity
import net.selrevio.editor.ui.activity.EditorActivity
import net.selrevio.project.ProjectConfig

/** The launcher: the projects in the projects folder; its menu leads to the tools. */
class MainActivity : BaseActivity() {
    private lateinit var projectList: ListView
    private var projects: List<File> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        projectList = findViewById(R.id.project_list)
        // Positions line up because projects and the adapter's names come from the same list in
        // onResume.
        projectList.setOnItemClickListener { _, _, position, _ -> openProject(projects[position]) }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each resume so folders added meanwhile appear on return; when listFiles
        // gives null, for a missing or unreadable folder, the list is empty.
        projects = ProjectConfig.getProjectDir().listFiles { file -> file.isDirectory }
            ?.sortedBy { it.name }
            .orEmpty()
        projectList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, projects.map { it.name })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.api_reader -> startActivity(IntentUtils.newIntent(this, ApiReaderActivity::class.java))
            R.id.icons_library -> startActivity(IconsLibraryActivity.createIntent(this, false))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Opens the project in dir in the editor. */
    fun openProject(dir: File) {
        val intent = IntentUtils.newIntent(this, EditorActivity::class.java)
        // The editor receives the folder as a path string in EXTRA_PROJECT_DIR, which it requires.
        startActivity(intent.putExtra(EditorActivity.EXTRA_PROJECT_DIR, dir.path))
    }
}
