/*
 * Shows the logged-in user's rebate income and paged rebate records. Loading starts in load(),
 * which runs at once when the user is logged in, after a login broadcast, or in onRestart. Results
 * arrive only through mReceiver, which either refreshes the income texts or swaps in the loader's
 * record list. The list asks the paged loader for more rows when scrolling stops at the last row,
 * and mParam is the key passed to every RebateRecordFenYeLoader call.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.my.ui.BaseTitleActivity;

import java.util.ArrayList;

/**
 * The user's rebate income and rebate records, with the way to apply for a rebate.
 */
public class RebateActivity extends BaseTitleActivity {
    /**
     * Its only param is user_id, set in load(); this same instance is passed to every loader call
     * below.
     */
    private final LoadParam mParam = new LoadParam();
    private ArrayList<RebateRecord> mRecords = new ArrayList<RebateRecord>();
    private final RecordAdapter mAdapter = new RecordAdapter();

    /**
     * Three actions arrive here. Login success reloads everything, the income loader's action
     * redraws the amounts, and any other action (which can only be the record loader's) refreshes
     * the list.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CouponAccountManager.ACTION_LOGIN_SUCCESS.equals(intent.getAction())) {
                load();
            } else if (IncomeLoader.getInstance(context).getAction().equals(intent.getAction())) {
                showIncome();
            } else {
                // The field is replaced rather than filled, and the adapter reads mRecords on
                // every call, so notifyDataSetChanged is enough to show the new list.
                mRecords = RebateRecordFenYeLoader.getInstance(context).get(mParam);
                mAdapter.notifyDataSetChanged();
                findViewById(R.id.rebate_empty).setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebate);
        ListView list = (ListView) findViewById(R.id.rebate_list);
        list.setAdapter(mAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped, the last row is visible and
                // the loader has not reached the bottom. For example, with 20 rows,
                // getLastVisiblePosition() must be at least 19.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= mAdapter.getCount() - 1
                        && !RebateRecordFenYeLoader.getInstance(RebateActivity.this).isReachBottom(mParam)) {
                    RebateRecordFenYeLoader.getInstance(RebateActivity.this).loadResource(mParam);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        findViewById(R.id.rebate_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RebateActivity.this, ApplyRebateActivity.class));
            }
        });
        // Registered here and removed in onDestroy, so broadcasts are handled even while the
        // screen is stopped.
        IntentFilter filter = new IntentFilter(CouponAccountManager.ACTION_LOGIN_SUCCESS);
        filter.addAction(IncomeLoader.getInstance(this).getAction());
        filter.addAction(RebateRecordFenYeLoader.getInstance(this).getAction());
        registerReceiver(mReceiver, filter);
        // A logged-out user is sent to log in; the login-success broadcast then calls load().
        if (CouponAccountManager.getInstance(this).isLogin()) {
            load();
        } else {
            CouponAccountManager.getInstance(this).loginTaoBao();
        }
    }

    /** Back in front, for example after a rebate was claimed: records and income load again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (CouponAccountManager.getInstance(this).isLogin()) {
            load();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void load() {
        String userId = CouponAccountManager.getInstance(this).getCouponUser().getUser_id();
        IncomeLoader.getInstance(this).setUserId(userId);
        IncomeLoader.getInstance(this).loadResource();
        // release runs while mParam still holds the previous user_id, or none on the first load.
        // The new id is put in only afterwards, just before the list is refreshed.
        RebateRecordFenYeLoader.getInstance(this).release(mParam);
        mParam.addParams("user_id", userId);
        RebateRecordFenYeLoader.getInstance(this).refreshResource(mParam);
    }

    private void showIncome() {
        IncomeSnapshot snapshot = IncomeLoader.getInstance(this).getMemorySnapshot();
        // Without a snapshot, the old amounts stay on screen.
        if (snapshot != null) {
            ((TextView) findViewById(R.id.rebate_fl_money)).setText(String.valueOf(snapshot.getFlMoney()));
            ((TextView) findViewById(R.id.rebate_wait_money)).setText(String.valueOf(snapshot.getWaitMoney()));
        }
    }

    /**
     * Order status 6 shows the done text, 4 and 8 show the invalid text, and any other value shows
     * the waiting text.
     */
    private static int statusText(RebateRecord record) {
        switch (record.getOrder_status()) {
            case 6:
                return R.string.fragment_rebate_tab_rebatedone;
            case 4:
            case 8:
                return R.string.rebate_status_invalid;
            default:
                return R.string.fragment_rebate_tab_child_waitrebate_text;
        }
    }

    private final class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; every field is set again below, so no old text
            // carries over.
            View view = convertView != null ? convertView : View.inflate(RebateActivity.this, R.layout.item_rebate_record, null);
            RebateRecord record = mRecords.get(position);
            ((TextView) view.findViewById(R.id.record_goods_name)).setText(record.getGoods_name());
            ((TextView) view.findViewById(R.id.record_order_num)).setText(record.getOrder_num());
            ((TextView) view.findViewById(R.id.record_rebate_money)).setText(String.valueOf(record.getRebate_money()));
            ((TextView) view.findViewById(R.id.record_status)).setText(statusText(record));
            ((TextView) view.findViewById(R.id.record_time)).setText(record.getCreate_time());
            return view;
        }
    }
}
