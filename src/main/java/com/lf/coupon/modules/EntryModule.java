/*
 * Shows the cached entries of one entry id as images. getDatas reads the list from EntryManager on
 * every call, so a finished load appears on the next refresh. When an image name ends in
 * "_WxH.ext", the image height is set so it keeps that ratio at the cell's width.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The entries of one entry id as pictures; a picture's height follows the "_WxH" of its file name.
 */
public class EntryModule extends RVModule<Entry> {
    /**
     * Matches only at the end of the name. For example, "top_750x300.jpg" gives width 750 in group
     * 1 and height 300 in group 2.
     */
    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.\\w+$");
    private final String mEntryId;

    public EntryModule(String entryId) {
        mEntryId = entryId;
    }

    /** @param perRow the number of entries per row */
    @Override
    public void setSpan(int perRow) {
        // Converts entries per row into span units out of 60: 2 per row become 30 and 3 become 20,
        // and zero is treated as 1.
        super.setSpan(60 / Math.max(1, perRow));
    }

    @Override
    public ArrayList<Entry> getDatas() {
        return EntryManager.getInstance(App.mContext).get(mEntryId);
    }

    @Override
    public void onItemClick(View view, Entry data) {
        EntryManager.getInstance(App.mContext).goTo(view.getContext(), data);
    }

    @Override
    public RVBaseViewHolder getViewHolder(final ViewGroup parent, Context context, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_entry_image, parent, false);
        return new RVBaseViewHolder(view) {
            @Override
            public void onBindViewHolder(Entry data) {
                ImageView image = (ImageView) mView.findViewById(R.id.entry_image);
                // A null image name is matched as empty text, which never matches, so the height
                // stays as laid out.
                Matcher size = SIZE.matcher(data.getImage() == null ? "" : data.getImage());
                // Cell width in pixels; a parent 1080 wide at span 30 gives 540.
                int width = parent.getWidth() * getSpan() / 60;
                // Skipped while the parent is still unmeasured (width 0). Otherwise, 540 wide with
                // "_750x300" gives a height of 540*300/750 = 216.
                if (size.find() && width > 0) {
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.height = width * Integer.parseInt(size.group(2)) / Integer.parseInt(size.group(1));
                    image.setLayoutParams(params);
                }
                Glide.with(mView.getContext()).load(data.getImage()).into(image);
            }
        };
    }
}
