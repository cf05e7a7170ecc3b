/*
 * Adapts class items to rows. The full list is kept apart from the shown one, so a filter can
 * narrow the rows and a later call can widen them again without losing data.
 */
package net.selrevio.devutil.apireader

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.selrevio.R

/** The class list; listData is what is shown now, the whole data narrowed by the filter. */
open class ClassListAdapter(private val context: Context, classes: List<ClassItem>) :
    RecyclerView.Adapter<ClassViewHolder>() {

    /**
     * applyFilter always starts from this list, so each filter replaces the last rather than
     * narrowing it further.
     */
    private var allData: List<ClassItem> = classes
    var listData: List<ClassItem> = classes
        private set

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<ClassItem>) {
        // New data also clears any filter: both lists become the given one.
        allData = list
        listData = list
        notifyDataSetChanged()
    }

    /** Keeps the items whose class the filter accepts; null shows all. */
    @SuppressLint("NotifyDataSetChanged")
    fun applyFilter(filter: ClassFilter?) {
        // For example, ten items of which three pass the filter leave three rows; null brings back
        // all ten.
        listData = if (filter == null) allData else allData.filter { filter.accept(it.targetClass) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false)
        return ClassViewHolder(view)
    }

    override fun onBindViewHolder(holder: ClassViewHolder, position: Int) {
        holder.bind(listData[position])
    }

    override fun getItemCount(): Int {
        return listData.size
    }
}
