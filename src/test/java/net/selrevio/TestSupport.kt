package net.selrevio

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until value gives non-null: work on Dispatchers.IO runs on real threads. */
fun <T : Any> await(value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 60_000
    while (true) {
        idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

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
    if (this is ViewGroup) (0 until childCount).forEach { getChildAt(it).find(type)?.let { found -> return found } }
    return null
}
