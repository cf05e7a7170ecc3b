/*
 * Drives ApiReaderActivity under Robolectric. A filter and a search query are set before the list
 * loads. The test then waits for the adapter and compares each menu filter with a rule applied to
 * the full list. It also checks that search ignores case, that a long click copies a class name
 * and that a click opens the details screen.
 */
package net.selrevio

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Modifier
import net.selrevio.devutil.apireader.ApiReaderActivity
import net.selrevio.devutil.apireader.ClassDetailsActivity
import net.selrevio.devutil.apireader.ClassListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApiReaderTest {
    @Test
    fun listsTheAppsClassesWithFiltersSearchCopyAndDetails() {
        val reader = Robolectric.buildActivity(ApiReaderActivity::class.java).setup().get()
        val recycler = reader.findViewById<RecyclerView>(R.id.recycler_view)
        // Chosen and typed before loading ends. The later asserts need the loaded list to be
        // complete anyway, because the interface filter must later give a strict subset of it.
        reader.clickMenu(R.id.item_interface)
        val search = reader.toolbar().menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("typed while loading", false)
        val adapter = await { recycler.adapter as ClassListAdapter? }
        fun shown() = adapter.listData.map { it.targetClass }
        val all = shown()
        val names = all.map { it.name }
        assertTrue("net.selrevio.devutil.apireader.ApiFragment" in names)
        assertTrue("androidx.appcompat.widget.Toolbar" in names)
        assertTrue("kotlin.collections.CollectionsKt" in names)
        // Classes from android.view, androidx.test and org.junit must not be listed, while the
        // app's own classes, androidx and Kotlin classes are.
        assertTrue(names.none { it.startsWith("android.view.") || it.startsWith("androidx.test.") || it.startsWith("org.junit.") })
        assertEquals(reader.getString(R.string.title_class_number, all.size), reader.toolbar().subtitle)

        // Each menu item is paired with the predicate its filter must match. Results are compared
        // as lists with all.filter(rule), so the order must also be kept.
        val rules = mapOf<Int, (Class<*>) -> Boolean>(
            R.id.item_interface to { it.isInterface },
            R.id.item_abstract to { Modifier.isAbstract(it.modifiers) },
            R.id.item_filter_by_androidx_widget to { View::class.java.isAssignableFrom(it) && it.name.startsWith("androidx.") },
            R.id.item_filter_google_widget to { View::class.java.isAssignableFrom(it) && it.name.startsWith("com.google.") },
            R.id.item_filter_r to { it.name.endsWith(".R") || it.name.contains("R$") },
            R.id.item_filter_utils to {
                // Simple names ending in Util, Utils, Helper or Compat, excluding interfaces and
                // views. For example, ClassLoaderHelper matches.
                Regex("Utils?$|Helper$|Compat$").containsMatchIn(it.simpleName) && !it.isInterface && !View::class.java.isAssignableFrom(it)
            },
        )
        for ((item, rule) in rules) {
            reader.clickMenu(item)
            // A filter that matches nothing or everything fails here, so every rule must really
            // narrow the list.
            assertTrue(shown().isNotEmpty() && shown().size < all.size)
            assertEquals(all.filter(rule), shown())
            assertEquals(reader.getString(R.string.title_class_number, shown().size), reader.toolbar().subtitle)
        }
        // Choosing all must restore the full list in its first order.
        reader.clickMenu(R.id.item_all)
        assertEquals(all, shown())

        // The upper-case query checks that the search ignores case; the all filter is active at
        // this point.
        search.setQuery("TOOLBAR", false)
        assertTrue(shown().isNotEmpty() && shown().all { it.name.lowercase().contains("toolbar") })

        // Lets the RecyclerView lay out rows so that position 0 has a view holder.
        idle()
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        // A long click must copy the first shown class name and show the copy toast.
        row.performLongClick()
        val clipboard = reader.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(shown()[0].name, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(reader.getString(R.string.prompt_copy_classname_success), ShadowToast.getTextOfLatestToast())
        // A plain click must start ClassDetailsActivity with the name in the class_name extra.
        row.performClick()
        val details = shadowOf(reader).nextStartedActivity
        assertEquals(ClassDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(shown()[0].name, details.getStringExtra("class_name"))
    }
}
