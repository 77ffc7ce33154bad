/*
 * Turns taps on the sort bar into sort strings for a SortClickListener. Four tabs and a filter
 * entry share one onClick, which maps the view id to a string, marks the tab selected and calls
 * the listener. Price keeps its direction in mPriceAsc, and the filter flag may be set before the
 * view exists.
 */
package com.lf.coupon.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.coupon.R;

/**
 * The sort bar: popular, sales, price (each tap toggles ascending / descending), coupon, and the filter.
 */
public class SearchSortFragment extends Fragment implements View.OnClickListener {
    public interface SortClickListener {
        void clickSort(String sort);
    }

    /**
     * The filter entry is not among the tabs, so it is never marked selected.
     */
    private static final int[] TABS = {R.id.sort_popular, R.id.sort_sales, R.id.sort_price, R.id.sort_coupon};
    private SortClickListener mListener;
    private boolean mHideFilter;
    /**
     * Starts false, so the first price tap asks for price_asc. The flag survives taps on other
     * tabs, so tapping price, sales, price gives price_asc, then price_des.
     */
    private boolean mPriceAsc;

    public SearchSortFragment() {
    }

    public void setSortClickListener(SortClickListener l) {
        mListener = l;
    }

    /** Hides the filter entry; also works before the view exists. */
    public void hideFilter() {
        mHideFilter = true;
        if (getView() != null) {
            getView().findViewById(R.id.sort_filter).setVisibility(View.GONE);
        }
    }

    public void show() {
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_sort, container, false);
        for (int id : TABS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.sort_filter).setOnClickListener(this);
        // Applies a hideFilter call made before the view was created.
        view.findViewById(R.id.sort_filter).setVisibility(mHideFilter ? View.GONE : View.VISIBLE);
        // Popular starts selected without calling the listener.
        select(view, R.id.sort_popular);
        return view;
    }

    @Override
    public void onClick(View v) {
        String sort;
        int id = v.getId();
        if (id == R.id.sort_filter) {
            sort = "filter";
        } else if (id == R.id.sort_sales) {
            sort = "total_sales_des";
        } else if (id == R.id.sort_coupon) {
            sort = "highpricecoupon";
        } else if (id == R.id.sort_price) {
            mPriceAsc = !mPriceAsc;
            sort = mPriceAsc ? "price_asc" : "price_des";
            ((TextView) v).setText(mPriceAsc ? R.string.sort_price_asc : R.string.sort_price_des);
        } else {
            // Any other id, which here means the popular tab, falls back to popular.
            sort = "popular";
        }
        if (id != R.id.sort_filter) {
            select(getView(), id);
        }
        if (mListener != null) {
            mListener.clickSort(sort);
        }
    }

    /**
     * Selects exactly one tab by id and clears the rest.
     */
    private static void select(View root, int selected) {
        for (int id : TABS) {
            root.findViewById(id).setSelected(id == selected);
        }
    }
}
