/*
 * Binds one class item to a row's three text views, which are found once when the holder is made.
 */
package net.selrevio.devutil.apireader

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.selrevio.R

/** Shows a class's simple name, full name and superclass chain. */
class ClassViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val simpleNameView: TextView = itemView.findViewById(R.id.simple_name)
    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val superclassesView: TextView = itemView.findViewById(R.id.superclasses)

    fun bind(item: ClassItem) {
        simpleNameView.text = item.simpleName
        nameView.text = item.name
        // The chain in list order by simple name, such as "AbstractList > AbstractCollection >
        // Object"; an empty list leaves the line blank.
        superclassesView.text = item.superclasses.joinToString(" > ") { it.simpleName }
    }
}
