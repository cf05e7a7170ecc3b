/*
 * Spaces the items of a linear RecyclerView and paints a drawable in each gap. getItemOffsets
 * reserves size pixels below every item, or to its right when not vertical. onDraw fills exactly
 * that strip for each child on screen, the last one included.
 */
package net.selrevio.core.ui.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Draws the drawable after each row (or column), size pixels thick. */
class ListDividerDecoration(
    context: Context,
    private val orientation: Int,
    private val drawable: Drawable,
    private val size: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, size)
        else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Spans the list inside its side padding: width 1080, padding 16, size 2 and a
                // child ending at y 200 give bounds 16, 200, 1064, 202.
                drawable.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + size)
            } else {
                drawable.setBounds(child.right, parent.paddingTop, child.right + size, parent.height - parent.paddingBottom)
            }
            drawable.draw(c)
        }
    }
}
