/*
 * Keeps the row names in items and the choice in checked. The adapter is built over the same items
 * list, so later edits to it must happen in place. A tap runs toggle, then redraws that row, then
 * calls the caller's listener, so the listener already sees the new choice. Set the items, title
 * and maximum before show. show builds a new RecyclerView and dialog each time and keeps the
 * dialog for dismiss.
 */
package net.selrevio.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import net.selrevio.R;
import net.selrevio.ui.adapter.viewholder.GeneralCheckViewHolder;

/**
 * A dialog over a list of names, each row ticked when the checked list holds it. Java, since
 * subclasses override convert with nullable and with non-null parameters.
 */
public class SelectionDialog {
    private final Context context;
    /**
     * Never replaced, only cleared and refilled, since the adapter holds this very list.
     */
    private final List<String> items = new ArrayList<>();
    /**
     * Replaced by setItems and setCheckedItems. With setCheckedItems it may be the caller's own
     * list.
     */
    private List<String> checked = new ArrayList<>();
    private int maxCount = 1;
    @StringRes
    private int titleRes;
    private OnItemClickListener onItemClickListener;
    private AlertDialog dialog;

    /**
     * Declared after items so that items already exists when this initialiser hands it to the
     * adapter.
     */
    private final BaseQuickAdapter<String, GeneralCheckViewHolder> adapter =
            new BaseQuickAdapter<String, GeneralCheckViewHolder>(R.layout.item_general_check, items) {
                @Override
                protected void convert(@NonNull GeneralCheckViewHolder holder, String item) {
                    SelectionDialog.this.convert(holder, item);
                }
            };

    public SelectionDialog(Context context) {
        this.context = context;
        adapter.setOnItemClickListener((adapter, view, position) -> {
            toggle(items.get(position));
            adapter.notifyItemChanged(position);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(adapter, view, position);
            }
        });
    }

    /** Shows item in the row; the tick follows the row's own name in the checked list. */
    public void convert(GeneralCheckViewHolder holder, String item) {
        holder.setText(R.id.name, item);
        // The name is looked up again from items at the row's layout position, not taken from
        // item.
        holder.setChecked(checked.contains(items.get(holder.getLayoutPosition())));
    }

    /** Ticks or unticks name; with a maximum of one, a tick replaces the one before. */
    private void toggle(String name) {
        // With maxCount 1, tapping the row that is already ticked leaves it ticked.
        if (maxCount == 1) {
            checked.clear();
            checked.add(name);
        } else if (!checked.remove(name) && (maxCount < 0 || checked.size() < maxCount)) {
            checked.add(name);
        }
    }

    public void setTitleRes(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }

    public void setItems(List<String> list) {
        setItems(list, -1);
    }

    /** Single choice: the row at selected (none when -1) starts ticked. */
    public void setItems(List<String> list, int selected) {
        items.clear();
        items.addAll(list);
        checked = new ArrayList<>();
        // The index is read from list, so selected must be below its size. For example,
        // setItems([a, b], 1) starts with b ticked. maxCount is left as it was.
        if (selected >= 0) checked.add(list.get(selected));
        adapter.notifyDataSetChanged();
    }

    /** Any number of names up to the maximum; -1 allows any number. */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /** Ticks and unticks go into checked itself, so its owner sees the choice. */
    public void setCheckedItems(List<String> list, List<String> checked) {
        items.clear();
        items.addAll(list);
        // With null, a fresh list is used, and the caller then sees none of the ticks.
        this.checked = checked != null ? checked : new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void show() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        dialog = new MaterialAlertDialogBuilder(context)
                .setTitle(titleRes)
                .setView(recyclerView)
                .show();
    }

    public void dismiss() {
        // A no-op before the first show.
        if (dialog != null) dialog.dismiss();
    }
}
