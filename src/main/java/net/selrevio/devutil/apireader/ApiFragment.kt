/*
 * Loads the classes that ClassScanner finds, resolves each one through ClassLoaderHelper off the
 * main thread, and shows them in a RecyclerView list that can be filtered. onViewCreated starts
 * the load. showClasses then builds the adapter on the UI thread and sets loaded, and only after
 * that do the menu filters and the search box reach the adapter. Each filter menu choice passes
 * one of the nested ClassFilter predicates, or null, to adapter.applyFilter, then shows the
 * adapter's item count as the toolbar subtitle. Tapping a row opens ClassDetailsActivity for that
 * class, and a long press copies its name.
 */
package net.selrevio.devutil.apireader

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Modifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.selrevio.R
import net.selrevio.common.utils.LoadingHelper
import net.selrevio.common.utils.bindScope
import net.selrevio.common.utils.getActivity
import net.selrevio.core.ui.adapter.ListDividerDecoration
import net.selrevio.core.util.AppUtil
import net.selrevio.core.util.UiUtil
import net.selrevio.tools.ClassLoaderHelper
import net.selrevio.tools.ClassScanner
import net.selrevio.helper.ToastUtil
import net.selrevio.ui.BaseFragment

class ApiFragment : BaseFragment() {
    /**
     * Assigned only inside showClasses, so reading it earlier would throw; the loaded flag guards
     * every access that user input can trigger.
     */
    private lateinit var adapter: ClassListAdapter
    /**
     * Set once showClasses has assigned the adapter; menu selections and search input are ignored
     * until then.
     */
    private var loaded = false
    private lateinit var recyclerView: RecyclerView

    companion object {
        fun newInstance(): ApiFragment {
            return ApiFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.api_reader_menu, menu)
        val checkedItem = menu.findItem(R.id.item_all)
        // The list starts unfiltered, so the "all" entry is checked to match.
        checkedItem.isChecked = true
        val searchItem = menu.findItem(R.id.action_search)
        val searchView: SearchView = searchItem.actionView as SearchView
        val textView = searchView.findViewById<TextView>(R.id.search_src_text)
        // Limits what can be typed into the search field to characters that appear in class names.
        textView.keyListener = ClassNameKeyListener()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false lets SearchView carry on with its default submit handling after
                // the action view collapses.
                searchItem.collapseActionView()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Typing before the load finishes is ignored. QueryFilter("Recycler") keeps
                // androidx.recyclerview.widget.RecyclerView because both sides are lowercased.
                if (loaded) adapter.applyFilter(QueryFilter(newText))
                return false
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_api, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!loaded) {
            // Consumes the selection without checking the item, so the checked entry stays as it
            // was while loading.
            return true
        }
        // Only items in the filter group change the filter; any other item goes straight to super.
        if (item.groupId == R.id.filter_group) {
            item.isChecked = true
            when (item.itemId) {
                R.id.item_filter_by_androidx_widget -> {
                    setFilter(AndroidxViewFilter())
                }
                R.id.item_filter_google_widget -> {
                    setFilter(GoogleViewFilter())
                }
                R.id.item_all -> {
                    setFilter(null)
                }
                R.id.item_filter_r -> {
                    setFilter(RClassFilter())
                }
                R.id.item_filter_utils -> {
                    setFilter(UtilityClassFilter())
                }
                R.id.item_interface -> {
                    setFilter(InterfaceFilter())
                }
                R.id.item_abstract -> {
                    setFilter(AbstractClassFilter())
                }
            }
            // The subtitle shows listData.size, which applyFilter may have changed.
            updateSubtitle()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.title_api_reader)
        // The loading indicator stays visible until showClasses clears it on the UI thread.
        LoadingHelper.setLoading(loadingView, true)
        recyclerView = view.findViewById(R.id.recycler_view)
        val dividerDecoration = ListDividerDecoration(
            requireActivity(),
            LinearLayoutManager.VERTICAL,
            ColorDrawable(0xFFBDBDBDL.toInt()),
            UiUtil.dp2px(requireActivity(), 8f)
        )
        recyclerView.addItemDecoration(dividerDecoration)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The coroutine runs on Dispatchers.Default and loadData also switches to Default, so
        // showClasses is reached off the main thread.
        bindScope(recyclerView, Dispatchers.Default) {
            launch {
                val classes: List<ClassItem> = loadData()
                showClasses(classes)
            }
        }
    }

    private fun setFilter(filter: ClassFilter?) {
        adapter.applyFilter(filter)
    }

    private fun showClasses(classes: List<ClassItem>) {
        // Called from the background coroutine, so all adapter, view and flag changes are posted
        // to the UI thread.
        getActivity(this).runOnUiThread {
            // Listeners are attached once per view holder. The position is read when the click
            // happens, so a recycled holder resolves to whatever item it currently shows.
            adapter = object : ClassListAdapter(requireActivity(), classes) {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): ClassViewHolder {
                    val vh = super.onCreateViewHolder(parent, viewType)
                    vh.itemView.setOnClickListener {
                        // listData is indexed by adapter position, which refers to the currently
                        // displayed list.
                        val name = listData[vh.adapterPosition].name
                        val intent = ClassDetailsActivity.newIntent(requireContext(), name)
                        startActivity(intent)
                    }
                    vh.itemView.setOnLongClickListener {
                        val item = listData[vh.adapterPosition]
                        // Copies the fully qualified binary name, for example
                        // android.widget.Button.
                        AppUtil.copyText(requireActivity(), item.targetClass.name)
                        ToastUtil.show(requireActivity(), R.string.prompt_copy_classname_success)
                        true
                    }
                    return vh
                }
            }
            adapter.setData(classes)
            // Set before the adapter is attached. From this point on, menu choices and queries go
            // to the adapter.
            loaded = true
            LoadingHelper.setLoading(loadingView, false)
            recyclerView.adapter = adapter
            updateSubtitle()
        }
    }

    private fun updateSubtitle() {
        val toolbar = getToolbar()
        val subtitle = getString(R.string.title_class_number, adapter.listData.size)
        toolbar.subtitle = subtitle
    }

    /**
     * Classes that fail to load are dropped silently. Each kept item records its name, its simple
     * name and the chain from getSuperclasses. For android.widget.Button that chain is Button,
     * TextView, View, Object.
     */
    suspend fun loadData(): List<ClassItem> = withContext(Dispatchers.Default) {
        val classItems: MutableList<ClassItem> = mutableListOf()
        val classNames = ClassScanner.getInstance().scan()
        for (className in classNames) {
            val item: ClassItem = ClassItem()
            // runCatching turns any Throwable from loadClass into null.
            val targetClass: Class<*>? = ClassLoaderHelper.getInstance().runCatching {
                loadClass(className)
            }.getOrNull()
            if (targetClass != null) {
                item.targetClass = targetClass
                item.name = className
                item.simpleName = targetClass.simpleName
                item.superclasses = getSuperclasses(targetClass)
                classItems.add(item)
            }
        }
        return@withContext classItems
    }

    /**
     * Accepts digits, ASCII letters, '.' and '$'. getInputType is overridden to TYPE_CLASS_TEXT so
     * the keyboard offers letters instead of DigitsKeyListener's numeric input type.
     */
    private class ClassNameKeyListener : DigitsKeyListener() {
        override fun getAcceptedChars(): CharArray {
            return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.\$".toCharArray()
        }

        override fun getInputType(): Int {
            return InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Case-insensitive substring match on the fully qualified name. An empty query matches every
     * class because contains("") is true.
     */
    private class QueryFilter(private val query: String): ClassFilter {
        override fun accept(clazz: Class<*>): Boolean {
            val name = clazz.name.lowercase()
            return name.contains(query.lowercase())
        }

    }

    /**
     * Keeps View subclasses whose name contains "androidx." anywhere, not only as a prefix.
     */
    private class AndroidxViewFilter : ClassFilter {
        override fun accept(clazz: Class<*>): Boolean {
            return View::class.java.isAssignableFrom(clazz)
                    && clazz.name.contains("androidx.")
        }
    }

    /**
     * Same View check as AndroidxViewFilter, but matches "google." anywhere in the name.
     */
    private class GoogleViewFilter : ClassFilter {
        override fun accept(clazz: Class<*>): Boolean {
            return View::class.java.isAssignableFrom(clazz)
                    && clazz.name.contains("google.")
        }
    }

    private class RClassFilter : ClassFilter {
        override fun accept(clazz: Class<*>): Boolean {
            val name: String = clazz.name
            // ".R" matches the R class itself, and "R$" matches its nested classes, such as
            // net.selrevio.R$string.
            return name.endsWith(".R") || name.contains("R$")
        }
    }

    private class UtilityClassFilter : ClassFilter {
        override fun accept(clazz: Class<*>): Boolean {
            // Matches simple names ending in Util, Utils, Helper or Compat, such as ViewCompat.
            // Interfaces and View subclasses are then excluded.
            val regex = "Utils?$|Helper$|Compat$".toRegex()
            return regex.containsMatchIn(clazz.simpleName)
                    && !clazz.isInterface
                    && !View::class.java.isAssignableFrom(clazz)
        }
    }

    private class InterfaceFilter : ClassFilter {
        override fun accept(clazz: Class<*>): Boolean {
            return clazz.isInterface
        }
    }

    private class AbstractClassFilter : ClassFilter {
        override fun accept(clazz: Class<*>): Boolean {
            // Interfaces also carry the ABSTRACT modifier, so this filter lists them along with
            // abstract classes.
            return Modifier.isAbstract(clazz.modifiers)
        }
    }

}
