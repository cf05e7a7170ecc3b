/*
 * Shared Robolectric helpers for the UI tests. They drain the main looper and poll for results
 * produced on other threads. They also search view trees, reach the toolbar menu and the latest
 * dialog, and create a demo project opened in EditorActivity.
 */
package net.selrevio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import net.selrevio.editor.ui.activity.EditorActivity
import net.selrevio.project.ProjectConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until value gives non-null: work on Dispatchers.IO runs on real threads. */
fun <T : Any> await(value: () -> T?): T {
    // Gives up after 60 seconds with the IllegalStateException from check. Between tries it sleeps
    // 20 ms so background threads can progress.
    val deadline = System.currentTimeMillis() + 60_000
    while (true) {
        idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * takeIf turns false into null, which keeps await polling.
 */
fun awaitTrue(condition: () -> Boolean) = await { condition().takeIf { it } }

fun Activity.toolbar(): Toolbar = findViewById(R.id.toolbar)

fun Activity.clickMenu(id: Int) = toolbar().menu.performIdentifierAction(id, 0)

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

/** The items of a list dialog. */
fun AlertDialog.items() = (0 until listView.count).map { listView.getItemAtPosition(it).toString() }

/** The first view of that class under root, depth first. */
fun <T : View> View.find(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    // The return exits find itself on the first match, so earlier children's subtrees win over
    // later ones.
    if (this is ViewGroup) (0 until childCount).forEach { getChildAt(it).find(type)?.let { found -> return found } }
    return null
}

/** The list of the latest SelectionDialog. */
fun selectionRows(): RecyclerView = latestDialog().window!!.decorView.find(RecyclerView::class.java)!!

/** Row i, scrolled into view. */
fun RecyclerView.row(i: Int): View {
    // A row off screen has no view holder. Scrolling and then idling lets layout bind row i before
    // the lookup.
    scrollToPosition(i)
    idle()
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/**
 * ManifestEditorTest asserts these values: name, package, version 1.0 and code 1, the Dark theme
 * file and a single INTERNET permission.
 */
const val DEMO_CONFIG = """{"name":"demo","packageName":"com.example.demo","versionName":"1.0","versionCode":1,""" +
    """"theme":"Dark.theme","userPermission":["INTERNET"]}"""

/** A project folder with that app.json, opened in the editor as MainActivity opens it. */
fun openProjectEditor(config: String = DEMO_CONFIG): Pair<ActivityController<EditorActivity>, File> {
    // Every call reuses the folder named demo and overwrites its app.json. setup drives the
    // activity through create, start and resume.
    val dir = File(ProjectConfig.getProjectDir(), "demo")
    dir.mkdirs()
    File(dir, "app.json").writeText(config)
    val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java)
        .putExtra(EditorActivity.EXTRA_PROJECT_DIR, dir.path)
    return Robolectric.buildActivity(EditorActivity::class.java, intent).setup() to dir
}
