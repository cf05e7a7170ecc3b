/*
 * Fills the adapter once the view exists, from the "icons" assets copied into app storage on first
 * use. Taps reach whichever listener the host set through setOnItemClickListener.
 */
package net.selrevio.devutil.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.File
import net.selrevio.R
import net.selrevio.core.util.AppFile
import net.selrevio.utils.SvgRasterizer

/** Lists the SVG icons of the library folder, each drawn with its name. */
class IconsLibraryFragment : Fragment() {
    companion object {
        /**
         * Preview size in pixels, used for every row.
         */
        private const val ICON_SIZE = 96

        fun newInstance(): IconsLibraryFragment {
            return IconsLibraryFragment()
        }
    }

    /**
     * Created with the fragment, so a listener set before onCreateView is kept.
     */
    private val adapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_icon) {
        override fun convert(holder: BaseViewHolder, item: File) {
            holder.setText(R.id.name, item.name)
            // Every bind rasterizes the SVG again, on the main thread, so scrolling back redraws
            // icons seen before.
            holder.setImageBitmap(R.id.icon, SvgRasterizer.rasterize(item, ICON_SIZE, ICON_SIZE))
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        adapter.setOnItemClickListener(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView.adapter = adapter
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only plain files are listed, sorted by name so rows keep a stable order.
        val icons = AppFile.getAssetDir(requireContext(), "icons").listFiles { file -> file.isFile }
        adapter.setList(icons?.sortedBy { it.name })
    }
}
