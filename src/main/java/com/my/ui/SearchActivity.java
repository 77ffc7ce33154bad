/*
 * A search screen that hosts a GoodsSortFragment. It resets the static ReadCouponSize counters
 * when created, and on destroy reports the read position and the maximum read position, each
 * tagged with a "search-" source label.
 */
package com.my.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lf.coupon.fragment.GoodsSortFragment;
import com.lf.tool.ReadCouponSize;
import com.lf.tools.datacollect.DataCollect;
import com.my.app.R;

public class SearchActivity extends BaseSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting both counters to -1 clears values left by an earlier screen, so onDestroy
        // reports only what was recorded during this one.
        ReadCouponSize.goodsReadSize = -1;
        ReadCouponSize.maxGoodsReadSize = -1;
    }

    @Override
    public Fragment initFragment() {
        return new GoodsSortFragment();
    }

    @Override
    protected void onDestroy() {
        // Reports only if the maximum was raised above zero; for example, source "x", read 5 and
        // max 8 send "search-x-5" and "search-x-8".
        if (ReadCouponSize.maxGoodsReadSize > 0) {
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_coupon_read_position), "search-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.goodsReadSize);
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_coupon_maxread_position), "search-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.maxGoodsReadSize);
        }
        super.onDestroy();
    }
}
