/*
 * Lets an adapter set the row's check mark directly; the name text goes through the base holder's
 * setText.
 */
package net.selrevio.ui.adapter.viewholder

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.selrevio.R

/** A row with a name (R.id.name) and a check mark. */
class GeneralCheckViewHolder(view: View) : BaseViewHolder(view) {
    fun setChecked(checked: Boolean) {
        getView<CheckBox>(R.id.check).isChecked = checked
    }
}
