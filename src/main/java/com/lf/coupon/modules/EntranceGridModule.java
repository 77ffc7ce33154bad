/*
 * Shows a fixed list of entries as a grid of icon-and-title cells. Tapping a cell hands its entry
 * to EntryManager, which opens the entry's target.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;

/**
 * A grid of entry icons with their titles.
 */
public class EntranceGridModule extends RVModule<Entry> {
    /**
     * The caller's list itself, not a copy, so later changes to that list show in the grid.
     */
    private final ArrayList<Entry> mEntries;

    public EntranceGridModule(ArrayList<Entry> entries) {
        mEntries = entries;
    }

    public void setNumColumns(int columns) {
        // A row is 60 span units wide, as EntryModule's width formula shows. Four columns give
        // span 15 and seven give 8, and zero or negative counts are treated as 1.
        setSpan(60 / Math.max(1, columns));
    }

    @Override
    public ArrayList<Entry> getDatas() {
        return mEntries;
    }

    @Override
    public void onItemClick(View view, Entry data) {
        // Uses the application context; goTo adds FLAG_ACTIVITY_NEW_TASK, which allows an activity
        // start from a non-activity context.
        EntryManager.getInstance(App.mContext).goTo(App.mContext, data);
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_entrance_grid, parent, false);
        return new RVBaseViewHolder(view) {
            @Override
            public void onBindViewHolder(Entry data) {
                ((TextView) mView.findViewById(R.id.entry_title)).setText(data.getTitle());
                Glide.with(mView.getContext()).load(data.getImage()).into((ImageView) mView.findViewById(R.id.entry_icon));
            }
        };
    }
}
