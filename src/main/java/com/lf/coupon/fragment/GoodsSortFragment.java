/*
 * Hosts a sort bar and the goods list as child fragments and drives the list's load parameters
 * from them. A sort click either opens the filter drawer or writes a sort param into the list's
 * LoadParam and refreshes. Filter choices arrive as a broadcast whose extras first reset and then
 * set the filter params before a refresh. goToLoad lets an outer search screen start a load with
 * the current sort kept. hideFilter must be called before the view is created, since the flag is
 * only read in onViewCreated.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseSearchActivity;

import java.util.HashMap;

public class GoodsSortFragment extends Fragment implements SearchSortFragment.SortClickListener,
        BaseSearchActivity.LoadInterface, GoodsFragment.GoodsListener {
    private SearchSortFragment mSearchSortFragment;
    private GoodsFragment mGoodsFragment;
    /**
     * Last sort chosen other than filter; goToLoad copies it into new load params.
     */
    private String mSortType;
    private HashMap<String,String> oldParams;
    /**
     * Read only in onViewCreated.
     */
    boolean isNeedHideFilter=false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_sort, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sort bar and the goods list are this fragment's own children, made with its first
        // view; its manager keeps them for a later view.
        if (mGoodsFragment == null) {
            mGoodsFragment = new GoodsFragment();
            mSearchSortFragment = new SearchSortFragment();
            mSearchSortFragment.setSortClickListener(this);

            getChildFragmentManager().beginTransaction().add(R.id.fragment_sort,mSearchSortFragment).commit();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_content,mGoodsFragment).commit();
        }


        // sort names used by the older classify-based interface
        oldParams=new HashMap<>();
        oldParams.put("total_sales_des", "sale");
        oldParams.put("tk_total_sales_des", "highpricecoupon");
        oldParams.put("highpricecoupon", "highpricecoupon");
        oldParams.put("price_asc", "lowgoodprice");
        oldParams.put("price_des", "highgoodprice");
        // Filter choices arrive by broadcast. The receiver is registered on the activity with
        // each view and removed in onDestroyView.
        IntentFilter intentFilter = new IntentFilter("com.briroza.goods_filter_selected");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        // Locks the drawer closed so it cannot be swiped open, and asks the sort bar to hide its
        // filter entry.
        if (isNeedHideFilter) {
            ((DrawerLayout) getView().findViewById(R.id.draw)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mSearchSortFragment.hideFilter();
        }
    }

    public void hideFilter() {
        isNeedHideFilter = true;
    }

    @Override
    public void goToLoad(LoadParam loadParam) {
        try {
            // Only a non-empty sort is copied, so an earlier clickSort value carries into every
            // new search.
            if (mSortType != null && !mSortType.equals("")) {
                loadParam.addParams("sort", mSortType);
            }
            // Clears filter selections for the new load; any exception in this block is dropped,
            // so the load below still runs.
            GoodsFilterFragment filterFragment = (GoodsFilterFragment) getChildFragmentManager().findFragmentById(R.id.fragment_goods_filter);
            if (filterFragment != null) {
                filterFragment.resetSelect();
            }
        } catch (Exception e) {
        }
        mGoodsFragment.goToLoad(loadParam);
    }



    @Override
    public void clickSort(String sort) {
        // The filter key only opens the right-hand drawer and records an event; it changes no load
        // params.
        if (sort.equals("filter")) {
            ((DrawerLayout) getView().findViewById(R.id.draw)).openDrawer(Gravity.RIGHT);
            DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_open));
        } else {
            mSortType = sort;
            LoadParam loadParams = mGoodsFragment.getLoadParam();
            // A classify_id in either the query or the post params selects the older interface, so
            // the sort name is mapped through oldParams, e.g. price_asc becomes lowgoodprice.
            if (loadParams.getParams().containsKey("classify_id")||loadParams.getPostParams().containsKey("classify_id")) {
                loadParams.addParams("sort", oldParams.get(sort));
            } else {
                loadParams.addParams("sort", sort);
            }
            // The statistics label differs from the param: total_sales_des is logged as num,
            // popular as empty, and others as given.
            if(sort.equals("total_sales_des")){
                mGoodsFragment.setSort("num");
            }else if(sort.equals("popular")){
                mGoodsFragment.setSort("");
            }else{
                mGoodsFragment.setSort(sort);
            }
            mGoodsFragment.onRefresh();
        }
    }

    @Override
    public void currentShowGoods(Object data) {
        if (data instanceof GoodsBean) {
            // Shows the sort bar for coupon goods and hides it for TaoKe items; other data leaves
            // it unchanged.
            mSearchSortFragment.show();
        } else if (data instanceof TaoKeBean) {
            mSearchSortFragment.hide();
        }
    }
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((DrawerLayout) getView().findViewById(R.id.draw)).closeDrawer(Gravity.RIGHT);
            // The drawer is closed first, then the filter params are rebuilt on the list's
            // LoadParam.
            LoadParam loadParams = mGoodsFragment.getLoadParam();

            String sale = intent.getStringExtra("sale");
            String low = intent.getStringExtra("price_low");
            String high = intent.getStringExtra("price_high");
            String city = intent.getStringExtra("city");

            // All flags and ranges are reset before the broadcast is applied, so choices from an
            // earlier filter do not carry over.
            loadParams.addParams("need_free_shipment", "false");
            loadParams.addParams("is_tmall", "false");
            loadParams.addParams("need_prepay", "false");
            loadParams.addParams("has_coupon", "false");
            loadParams.addParams("is_overseas", "false");

            loadParams.addParams("start_price", "");
            loadParams.addParams("end_price", "");
            loadParams.addParams("itemloc", "");

            String  filter="";

            // "sale" holds comma-terminated param names to switch on
            if (sale != null && sale.length() > 0&&sale.endsWith(",")) {
                filter+="sale";
                String[] saleArray = sale.split(",");
                for (String saleItem : saleArray) {
                    loadParams.addParams(saleItem, "true");
                }
            }
            // These overwrite the blank values set above with the extras as received, including
            // null when an extra is absent.
            loadParams.addParams("start_price", low);
            loadParams.addParams("end_price", high);

            // Builds the statistics label: sale, a low price and a city give "sale-selprice-city".
            // Without sale the label starts with a dash, e.g. "-city".
            if(low!=null||high!=null){
                filter+="-selprice";
            }
            if (city != null && city.length() > 0) {
                loadParams.addParams("itemloc", city);
                filter+="-city";
            }

            mGoodsFragment.setFilter(filter);

            mGoodsFragment.onRefresh();

        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            // Pairs with the register in onViewCreated, so each new view registers once and each
            // destroyed view unregisters.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }
}
