/*
 * Builds the home screen from configured entries before it shows goods. onActivityCreated sets up
 * the toolbar, parses the entrylist config into entry ids and spans, and calls goToLoad, whose
 * first call loads entries through EntryManager instead of goods. The receiver reacts to
 * EntryManager broadcasts by entry id: the banner, the entrance button, the icon grid with its
 * rebate title, and, when the first configured entry arrives, one EntryModule per id plus a title
 * and the goods load. That goods load reaches goToLoad again, now past its first call, so it goes
 * to the base class. When scrolling stops, the app bar expands or collapses.
 */
package com.my.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.modules.EntranceGridModule;
import com.lf.coupon.modules.EntryModule;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Banner;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyHomeFragment extends GoodsFragment {

    /**
     * Default id, replaced from a string resource in onActivityCreated before the first load uses
     * it.
     */
    private String mEntryButtonId = "60";
    private String mHeaderGridId = "7"; //App图标配置
    /**
     * Entry ids from the entrylist config in config order; spanMap holds the span for each of
     * them, keyed by the same id.
     */
    private List<String> entryList = new ArrayList<>();
    private HashMap<String,Integer>  spanMap = new HashMap<>();
    private MessageView mMessageView;

    /**
     * False until the first goToLoad call has issued the entry load; later calls load goods.
     */
    private boolean isInit = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                // A failed load adds nothing. The id extra names the entries in this broadcast,
                // and each branch below checks its own id, so one broadcast can run several
                // branches.
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                if (status) {
                    String id = intent.getStringExtra("id");
                    if (EntryManager.entryContains("6", id)) { // 轮播图
                        ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get("6");
                        if (entries.size() > 0) {
                            // The banner shows the first entry of group 6, sized to the screen
                            // width.
                            Utils.refreshImageWithUrl(getView().findViewById(R.id.layout_banner), entries.get(0).getImage(),
                                    ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
                        }
                    }
                    if (EntryManager.entryContains(mEntryButtonId, id)) { // 首页活动图标
                        ArrayList<Entry> entries = EntryManager.getInstance(getContext()).get(mEntryButtonId);
                        if (entries.size() > 0) {
                            Entry buttonEntry = entries.get(0);
                            String imagePath = buttonEntry.getImage();
                            // Example: for .../btn_120x60.png this keeps the text after the last
                            // slash minus its final character, giving btn_120x60.pn; the next line
                            // cuts at the first dot, giving btn_120x60.
                            String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length() - 1);
                            // The name must contain a dot; otherwise indexOf returns -1 and
                            // substring throws.
                            imageName = imageName.substring(0, imageName.indexOf("."));
                            ImageView imageView = (ImageView) getView().findViewById(App.id("layout_home_entrance_button"));
                            imageView.setVisibility(View.VISIBLE);
                            if (imageName.contains("_") && imageName.contains("x")) {
                                // The text after the first underscore is split on x: btn_120x60
                                // gives a width of 120 and a height of 60, and both must parse as
                                // integers.
                                String[] w_h = imageName.split("_")[1].split("x");
                                ViewGroup.LayoutParams para = imageView.getLayoutParams();
                                // The height keeps the image ratio at the view's current width: a
                                // 240px-wide view gets 240 / 120 * 60 = 120px.
                                para.height = (int) ((double) para.width / Integer.parseInt(w_h[0]) * Integer.parseInt(w_h[1]));
                                imageView.setLayoutParams(para);
                            }
                            if (buttonEntry.getImage().contains("gif")) {
                                Glide.with(context).load(buttonEntry.getImage()).into(imageView);
                            } else {
                                Glide.with(context).load(buttonEntry.getImage()).into(imageView);

                            }
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The listener reads the entries again at click time and opens
                                    // the first one.
                                    ArrayList<Entry> entries = EntryManager.getInstance(getContext()).get(mEntryButtonId);
                                    EntryManager.getInstance(App.mContext).goTo(App.mContext, entries.get(0));
                                }
                            });
                        }
                    }
                    if (EntryManager.entryContains(mHeaderGridId,id)){ //App图标
                        ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get(mHeaderGridId);
                        // The icon grid uses five columns and is followed by the rebate title,
                        // added in that order.
                        EntranceGridModule entranceGridModule = new EntranceGridModule(entries);
                        entranceGridModule.setNumColumns(5);
                        addTopModule(entranceGridModule);
                        RebateTitleModule titleModule = new RebateTitleModule(R.layout.qq_layout_home_rebate);
                        addTopModule(titleModule);
                    }
                    // Only the first configured id triggers this branch, which then adds a module
                    // for every id in config order, each with its span; with an empty entryList it
                    // never runs.
                    if (entryList.size()>0 && EntryManager.entryContains(entryList.get(0),id)) { //各个专辑
                        for (String s : entryList) {
                            EntryModule module = new EntryModule(s);
                            module.setSpan(spanMap.get(s));
                            addTopModule(module);
                        }
                        RecommendTitleModule titleModule = new RecommendTitleModule(R.layout.layout_home_recommend_title);
                        addTopModule(titleModule);
                        // loadGoods runs after all the top modules have been added.
                        loadGoods();
                    }
                }
            }
        }
    };



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Must come before goToLoad below, which puts this id into the entry load string.
        mEntryButtonId = getString(R.string.qq_entrance_homebutton);
        Toolbar toolbar = (Toolbar) getView().findViewById(com.my.app.R.id.toolbar);
        toolbar.inflateMenu(com.my.app.R.menu.base);
        mMessageView = new MessageView(getContext());
        toolbar.getMenu().getItem(0).setActionView(mMessageView);

        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.qq_layout_search_hint, null), lp);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setPadding(0, UnitConvert.DpToPx(getContext(), 26), 0, 0);
        // The config is comma-separated id-span pairs: 12-2,15-1 gives entryList [12, 15] and
        // spans {12=2, 15=1}.
        String entry = Config.getConfig().getString("entrylist","");
        String[] entrys = entry.split(",");
        for (String s : entrys){
            // The first malformed token is logged and ends parsing, keeping the pairs before it.
            // An empty config splits into one empty token and stops here with no entries.
            if (!s.contains("-")) {
                DataCollect.getInstance(getContext()).addEvent(getContext(),"entrylist_error","-"+s+"-");
                DataCollect.getInstance(getContext()).addEvent(getContext(),"entrylist_error",entry);
                break; }
            String[] ss = s.split("-");
            // A token like 12-2-3 splits into three parts and is rejected.
            if (ss.length != 2) {
                DataCollect.getInstance(getContext()).addEvent(getContext(),"entrylist_error","-length-"+s+"-");
                break;}
            int span;
            try {
                span = Integer.parseInt(ss[1]);
            } catch (NumberFormatException e) {
                DataCollect.getInstance(getContext()).addEvent(getContext(),"entrylist_error","-span-"+s+"-");
                break;
            }
            entryList.add(ss[0]);
            spanMap.put(ss[0],span);
        }

        // This first call issues the entry load; goods are loaded later from the receiver.
        goToLoad(new LoadParam());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CircleFlowIndicator flowIndicator = (CircleFlowIndicator) getView().findViewById(R.id.fragment_home_header_viewflowindic);
        Banner banner = (Banner) getView().findViewById(R.id.fragment_home_header_banner);
        banner.setFlowIndicator(flowIndicator);
        flowIndicator.setViewFlow(banner);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        // Registered in onViewCreated, which runs before onActivityCreated starts the entry load.
        // It is unregistered with the view in onDestroyView.
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.recyclerViewonScrollStateChanged(recyclerView, newState);
        // When scrolling stops, the app bar expands only if the list cannot scroll further up,
        // that is, it is at the top; otherwise it collapses.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            AppBarLayout appBarLayout = (AppBarLayout) getView().findViewById(com.my.app.R.id.appbar);
            if (!recyclerView.canScrollVertically(-1)) {
                appBarLayout.setExpanded(true);
            } else {
                appBarLayout.setExpanded(false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_home, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMessageView != null)
            mMessageView.refreshMsg();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // No swipe-to-refresh layout is supplied for this screen.
        return null;
    }

    @Override
    public void goToLoad(LoadParam param) {

        if (!isInit){
            // Example: with entryList [12, 15] the string is 7, then the button id, then 12 and
            // 15, all comma-separated and loaded in one EntryManager call.
            String loadEntry = mHeaderGridId + "," +mEntryButtonId;
            for (String s : entryList){
                loadEntry += ","+s;
            }
            EntryManager.getInstance(App.mContext).load(loadEntry);
            isInit = true;
        }else {
            // Calls after the first go to the base class's goods loading with the given
            // parameters.
            super.goToLoad(param);
        }
    }

    //获取首页商品列表
    private void loadGoods(){
        LoadParam param = new LoadParam();
        // Home goods use the fixed classify_id 8, with a statistics label as the source.
        param.addParams("classify_id","8");
        param.addParams("from_where",getString(com.my.app.R.string.statistics_click_coupon_main));
        goToLoad(param);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        boolean isHandleClick = false;
        // Only the base menu item is handled; for a logged-out user it shows a toast and returns
        // false, leaving the click unhandled.
        if (id == com.my.app.R.id.base) {
            if (UserManager.getInstance().isLogin()) {
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
                isHandleClick = true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }
        }
        return isHandleClick;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }
}
