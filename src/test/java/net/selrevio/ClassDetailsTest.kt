/*
 * Opens ClassDetailsActivity for androidx.appcompat.widget.Toolbar. It checks the simple-name
 * title, the four tab labels and the superclass page. It also checks that a tab click moves the
 * pager and that a pager move selects the matching tab, so the two stay in step both ways. Up must
 * finish the screen.
 */
package net.selrevio

import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.selrevio.devutil.apireader.ClassDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClassDetailsTest {
    @Test
    fun showsTheClassInTabsThatFollowThePager() {
        val intent = ClassDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), "androidx.appcompat.widget.Toolbar")
        val details = Robolectric.buildActivity(ClassDetailsActivity::class.java, intent).setup().get()
        assertEquals("Toolbar", details.supportActionBar!!.title)
        // The indicator's first LinearLayout holds one TextView per tab.
        val tabs = details.indicator.find(LinearLayout::class.java)!!
        fun tab(i: Int) = tabs.getChildAt(i) as TextView
        assertEquals(listOf("Superclasses", "Constructors", "Fields", "Methods"), (0 until tabs.childCount).map { tab(it).text })
        fun page(i: Int): List<String> {
            idle()
            // The pager's first child is the RecyclerView of its pages, and each page is a
            // ListView. idle runs first so that the wanted page is laid out.
            val list = (details.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView as ListView
            return (0 until list.count).map { list.getItemAtPosition(it).toString() }
        }
        // The chain starts with the class itself and ends at java.lang.Object.
        assertEquals(
            listOf("androidx.appcompat.widget.Toolbar", "android.view.ViewGroup", "android.view.View", "java.lang.Object"),
            page(0))

        tab(3).performClick()
        assertEquals(3, details.viewPager.currentItem)
        // Method entries show simple parameter type names, as in " setTitle(CharSequence)".
        assertTrue(page(3).any { it.contains(" setTitle(CharSequence)") })
        // Set on the pager directly, not through a tab, so the tab selection must follow.
        details.viewPager.currentItem = 1
        idle()
        assertTrue(tab(1).isSelected && !tab(3).isSelected)

        details.toolbar.find(ImageButton::class.java)!!.performClick()
        assertTrue(details.isFinishing)
    }
}
