/*
 * Shows one entry id's cached entries as a paging banner and keeps them current. On attach it
 * registers for EntryManager's broadcast, shows what is already cached, asks for a fresh load and
 * starts auto-advancing. On detach it stops advancing and unregisters.
 */
package com.lf.entry.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;

import java.util.ArrayList;

/**
 * Pages through the entries of the entry id its layout gives (app:entryId); advances every 4 s; a tap opens
 * the entry.
 */
public class Banner extends ViewFlow {
    private static final long ADVANCE_MS = 4000;
    private final String mEntryId;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's "id" is the comma-joined string given to load, so the banner
            // refreshes only when its own id was part of that request.
            if (EntryManager.entryContains(mEntryId, intent.getStringExtra("id"))) {
                show();
            }
        }
    };

    private final Runnable mAdvance = new Runnable() {
        @Override
        public void run() {
            // setSelection wraps, so after the last page this returns to the first.
            setSelection(getCurrent() + 1);
            // Reposts itself, which makes a repeating timer that only removeCallbacks ends.
            postDelayed(this, ADVANCE_MS);
        }
    };

    public Banner(Context c, AttributeSet a) {
        super(c, a);
        TypedArray array = c.obtainStyledAttributes(a, R.styleable.Banner);
        mEntryId = array.getString(R.styleable.Banner_entryId);
        array.recycle();
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EntryManager.getInstance(getContext()).goTo(getContext(), (Entry) getAdapter().getItem(position));
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered before load is called, so a quick reply's broadcast is not missed.
        getContext().registerReceiver(mReceiver, new IntentFilter(EntryManager.getInstance(getContext()).getAction()));
        show();
        if (mEntryId != null) {
            EntryManager.getInstance(getContext()).load(mEntryId);
        }
        postDelayed(mAdvance, ADVANCE_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mAdvance);
        getContext().unregisterReceiver(mReceiver);
    }

    private void show() {
        ArrayList<Entry> entries = EntryManager.getInstance(getContext()).get(mEntryId);
        // Builds a new adapter on each call; resource 0 is never inflated because getView creates
        // the ImageView itself.
        setAdapter(new ArrayAdapter<Entry>(getContext(), 0, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext()).load(getItem(position).getImage()).into(image);
                return image;
            }
        });
        // A buffer as large as the list keeps every page built, so any switch shows a page that
        // has already started loading its image.
        setSideBuffer(entries.size());
        // Also tells the indicator about page 0, which setAdapter alone does not.
        setSelection(0);
    }
}
