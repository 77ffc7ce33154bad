/*
 * Builds a goods list screen whose top area is a set of entry modules read from the
 * "classify_list" config value. onActivityCreated parses that value into entry ids and spans. The
 * first goToLoad call asks EntryManager to load all those ids in one comma-joined request, instead
 * of loading goods. When EntryManager broadcasts a successful load whose id contains the first
 * entry id, the receiver adds one EntryModule per id and then calls loadGoods. Because isInit is
 * set by then, that goToLoad reaches the superclass. The receiver is registered in onViewCreated
 * and removed in onDestroy.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.modules.EntryModule;
import com.lf.daguan.UploadManager;
import com.lf.entry.EntryManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.UnitConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassificationFragment extends GoodsFragment {

    /**
     * Entry ids in config order; the receiver adds modules in this order and goToLoad joins them
     * into one request.
     */
    private List<String> entryList = new ArrayList<>();

    /**
     * Span per entry id, taken from the number after the dash in each config item.
     */
    private HashMap<String, Integer> spanMap = new HashMap<>();

    private MessageView mMessageView;

    /**
     * False until goToLoad has sent the entry request; after that goToLoad passes its params to
     * the superclass.
     */
    private boolean isInit = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (getContext().getPackageName().equals("com.lf.coupon"))
            toolbar.setNavigationIcon(R.drawable.main_logo);
        toolbar.inflateMenu(R.menu.base);

        mMessageView = new MessageView(getContext());

        toolbar.getMenu().getItem(0).setActionView(mMessageView);

        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint, null),lp);


        // Items look like "id-span", so "12-2,15-4" gives entryList [12, 15] with spans 2 and 4.
        // Parsing stops at the first bad item and keeps the items before it. An empty config
        // splits to one empty item, which has no dash, so the event "class--1" is logged and the
        // list stays empty.
        String[] entrys = Config.getConfig().getString("classify_list", "").split(",");
        for(String s: entrys){
            if(!s.contains("-")){
                DataCollect.getInstance(getContext()).addEvent(getContext(), "entrylist_error","class-"+s+"-"+entrys.length);
                break;
            }
            String[] ss = s.split("-");

            // An item such as "12-2-3" or "12-" also ends the parsing. A span that is not a number
            // makes parseInt throw.
            if(ss.length!=2){
                break;
            }

            entryList.add(ss[0]);//入口id列表
            spanMap.put(ss[0],Integer.parseInt(ss[1]));//入口跨度
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_classify,null);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) getView().findViewById(R.id.simple_fenye_swipe);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        // Listens for EntryManager's load broadcast until onDestroy unregisters it.
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        UploadManager.getInstance(getContext()).uploadShow(getActivity().getApplicationContext());
    }

    @Override
    public void goToLoad(LoadParam param) {
        // The first call loads entries, not goods: with ids 12 and 15 it requests "12,15", and an
        // empty entryList sends an empty string. The param passed to this first call is not used.
        if(!isInit){
            String loadEntry = "";
            for(String s: entryList) {
                if(loadEntry.length() == 0){
                    loadEntry = s;
                }else {
                    loadEntry += "," + s;
                }

            }

            EntryManager.getInstance(App.mContext).load(loadEntry);
            isInit = true;
        }else {
            super.goToLoad(param);
        }
    }

    private void loadGoods(){
        LoadParam param = new LoadParam();
        param.addParams("classify_id","344");
        param.addParams("from_where", getString(R.string.statistics_click_coupon_main));
        goToLoad(param);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a successful broadcast whose id contains the first entry id builds the modules;
            // other ids are ignored.
            if( intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())){
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                if( status){
                    String id = intent.getStringExtra("id");
                    // The size check keeps get(0) from failing when the config gave no entries.
                    if(entryList.size()>0 && id.contains(entryList.get(0))){
                        for(String s: entryList) {
                            EntryModule module = new EntryModule(s);
                            module.setSpan(spanMap.get(s));
                            addTopModule(module);
                        }
                        // Once isInit is set, this goToLoad goes to the superclass with
                        // classify_id 344.
                        loadGoods();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMessageView is created in onActivityCreated; the check covers a resume before that has
        // run.
        if(mMessageView != null)
            mMessageView.refreshMsg();
    }
}
