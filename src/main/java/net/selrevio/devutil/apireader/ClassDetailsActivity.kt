/*
 * Loads the class named in the launching intent and reflects over it. Each page is a string list
 * paired with its title resource in one list, so tab order and page order cannot drift apart.
 * PageAdapter shows each list as a ListView page. members sorts member lists and turns any
 * reflection failure into an empty page.
 */
package net.selrevio.devutil.apireader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Modifier
import net.selrevio.R
import net.selrevio.core.util.IntentUtils
import net.selrevio.tools.ClassLoaderHelper

/** A class's superclass chain, constructors, fields and methods, a tab each. */
class ClassDetailsActivity : MultiPageActivity() {
    companion object {
        private const val EXTRA_CLASS_NAME = "class_name"

        fun newIntent(context: Context, name: String): Intent {
            return IntentUtils.newIntent(context, ClassDetailsActivity::class.java)
                .putExtra(EXTRA_CLASS_NAME, name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The name extra is required; newIntent sets it, and a missing one throws here.
        val clazz = ClassLoaderHelper.getInstance().loadClass(intent.getStringExtra(EXTRA_CLASS_NAME)!!)
        supportActionBar?.title = clazz.simpleName
        val pages = listOf(
            R.string.page_superclasses to getSuperclasses(clazz).map { it.name },
            R.string.page_constructors to members { clazz.declaredConstructors.map { it.toGenericString() } },
            R.string.page_fields to members {
                // A field reads as modifiers, type and name, for example "private static final int
                // SIZE".
                clazz.declaredFields.map { "${Modifier.toString(it.modifiers)} ${it.type.simpleName} ${it.name}" }
            },
            R.string.page_methods to members {
                // A method reads as modifiers, name, parameter types and return type, for example
                // "public static int max(int, int): int".
                clazz.declaredMethods.map { method ->
                    val parameters = method.parameterTypes.joinToString { it.simpleName }
                    "${Modifier.toString(method.modifiers)} ${method.name}($parameters): ${method.returnType.simpleName}"
                }
            },
        )
        // Both mappings keep the list's order, so page n sits under tab n.
        viewPager.adapter = PageAdapter(pages.map { it.second })
        setupTabs(pages.map { getString(it.first) })
    }

    /** The members sorted; none when a type that they name cannot be loaded. */
    private fun members(list: () -> List<String>): List<String> {
        // runCatching catches any Throwable, so a linkage error while reflecting also gives an
        // empty page, not a crash.
        return runCatching { list().sorted() }.getOrDefault(emptyList())
    }

    private class PageAdapter(private val pages: List<List<String>>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each page is a bare ListView filling the page; binding gives it a new adapter for
            // its position.
            val list = ListView(parent.context)
            list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return object : RecyclerView.ViewHolder(list) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ListView).adapter =
                ArrayAdapter(holder.itemView.context, android.R.layout.simple_list_item_1, pages[position])
        }

        override fun getItemCount(): Int {
            return pages.size
        }
    }
}
