/*
 * A RecyclerView adapter that merges several RVModules into one list. Modules are sorted by rank,
 * and their data is flattened into rows that each remember their module and item. View types are
 * numbered globally from (module, module-local type) pairs, so each module creates and binds its
 * own holders. In a GridLayoutManager, each row spans its module's getSpan() out of 60.
 */
package com.lf.view.tools;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lf.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows the rows of several modules, ordered by rank; each module's items span getSpan() of 60.
 */
public class RVBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<RVModule<?>> mModules;
    private final ArrayList<Row> mRows = new ArrayList<Row>();
    private final ArrayList<Object[]> mTypes = new ArrayList<Object[]>();

    public RVBaseAdapter(ArrayList<RVModule<?>> modules) {
        // The caller's list is copied, so sorting by ascending rank does not reorder it.
        mModules = new ArrayList<RVModule<?>>(modules);
        Collections.sort(mModules, new Comparator<RVModule<?>>() {
            @Override
            public int compare(RVModule<?> a, RVModule<?> b) {
                return a.getRank() - b.getRank();
            }
        });
        readRows();
    }

    /**
     * Rebuilds rows only from each module's getDatas(); a module with null data adds no rows.
     */
    private void readRows() {
        mRows.clear();
        for (RVModule<?> module : mModules) {
            if (module.getDatas() != null) {
                for (Object item : module.getDatas()) {
                    mRows.add(new Row(module, item));
                }
            }
        }
    }

    /**
     * Only the rows are cleared; the modules' data is untouched, so refreshAdd brings it back.
     */
    public void clearData() {
        mRows.clear();
        notifyDataSetChanged();
    }

    /** Reads every module's items again. */
    public void refreshAdd() {
        // Rows added through addItem survive this only if the module's own data list also holds
        // them.
        readRows();
        notifyDataSetChanged();
    }

    /**
     * Matches module and item by identity and removes only the first match; when nothing matches,
     * nothing changes.
     */
    public void deleteItem(RVModule<?> module, Object rvItem) {
        for (int i = 0; i < mRows.size(); i++) {
            Row row = mRows.get(i);
            if (row.module == module && row.item == rvItem) {
                mRows.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Inserts at the first row of the same module, so at the head of its block, or else before the
     * first module of higher rank, or at the end. For example, with rows A(1), A(1), B(3), an item
     * for C(2) goes to position 2, and a new item for A goes to position 0.
     */
    public void addItem(RVModule<?> module, Object rvItem) {
        int position = mRows.size();
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i).module == module || mRows.get(i).module.getRank() > module.getRank()) {
                position = i;
                break;
            }
        }
        mRows.add(position, new Row(module, rvItem));
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public int getItemViewType(int position) {
        Row row = mRows.get(position);
        // Asks the row's module for its local type, which is only unique within that module.
        int local = ((RVModule) row.module).getItemType(row.item);
        // Each (module, local type) pair gets the index of its entry in mTypes as its global type.
        // For example, M type 0 becomes 0 and N type 0 becomes 1. The list is never cleared, so
        // numbers stay stable.
        for (int i = 0; i < mTypes.size(); i++) {
            if (mTypes.get(i)[0] == row.module && (Integer) mTypes.get(i)[1] == local) {
                return i;
            }
        }
        mTypes.add(new Object[]{row.module, local});
        return mTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Turns the global type back into its module and local type, so the right module builds
        // the holder.
        Object[] type = mTypes.get(viewType);
        return ((RVModule<?>) type[0]).getBaseViewHolder(parent, parent.getContext(), (Integer) type[1]);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Row row = mRows.get(position);
        ((RVModule.RVBaseViewHolder) holder).onBindViewHolder(row.item);
        // The item is tagged on the row view under base_tag_id, so other code can read it back
        // from the view.
        holder.itemView.setTag(R.id.base_tag_id, row.item);
        // The listener is set again on every bind, so a recycled view always reports its current
        // row's item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RVModule) row.module).onItemClick(v, row.item);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each row takes its module's span out of 60; for example, getSpan() 30 puts
                    // two rows on a line. Positions beyond the rows get the full 60.
                    return position < mRows.size() ? mRows.get(position).module.getSpan() : 60;
                }
            });
        }
    }

    /**
     * Pairs an item with the module that owns it, so type, binding, click and span all go back to
     * that module.
     */
    private static final class Row {
        final RVModule<?> module;
        final Object item;

        Row(RVModule<?> module, Object item) {
            this.module = module;
            this.item = item;
        }
    }
}
