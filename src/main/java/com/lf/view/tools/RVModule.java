/*
 * Base for one block of a RecyclerView. A subclass supplies its items through getDatas and builds
 * their holders in getViewHolder, which getBaseViewHolder only forwards to. getItemType picks each
 * item's view type and onItemClick receives taps. Span and rank are plain stored values, and the
 * span starts at 60.
 */
package com.lf.view.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One block of rows of a RecyclerView laid out on a 60-span grid.
 */
public abstract class RVModule<T> {
    private int mSpan = 60;
    private int mRank;

    public RVModule() {
    }

    public abstract ArrayList<T> getDatas();

    public abstract RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType);

    public RVBaseViewHolder getBaseViewHolder(ViewGroup parent, Context context, int viewType) {
        return getViewHolder(parent, context, viewType);
    }

    public void onItemClick(View view, T data) {
    }

    /** The module-local view type of an item, handed back to getBaseViewHolder. */
    public int getItemType(T data) {
        // Zero for every item unless overridden, so a module with one kind of row needs no
        // override.
        return 0;
    }

    public void setSpan(int span) {
        mSpan = span;
    }

    public int getSpan() {
        return mSpan;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    public int getRank() {
        return mRank;
    }

    /** The row handle of the index-th item, for RVBaseAdapter.addItem / deleteItem. */
    public Object getRVItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside getDatas; the item itself serves
        // as the row handle.
        return getDatas().get(index);
    }

    /**
     * Inner rather than static, so each holder belongs to a module instance and binds that
     * module's item type T.
     */
    public abstract class RVBaseViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public RVBaseViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public abstract void onBindViewHolder(T data);
    }
}
