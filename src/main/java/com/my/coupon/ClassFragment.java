/*
 * Shows a category screen: a toolbar with a message icon and a search hint, then a list built from
 * modules. onActivityCreated creates the category loader, registers the broadcast receiver for the
 * loader's action and only then calls init to start the download, so the completion broadcast
 * cannot come before the receiver exists. On a successful broadcast the receiver adds the category
 * row and a title to the top of the list, then asks the base class to load goods for a fixed
 * category id. onDestroy releases the loader and unregisters the receiver.
 */
package com.my.coupon;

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

import com.lf.chat.view.MessageView;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.view.tools.UnitConvert;

import org.json.JSONObject;

/**
 * 分类
 */
public class ClassFragment extends GoodsFragment implements View.OnClickListener {

    /**
     * Loader for the category list; each JSON object in the response becomes a ClassifyBean
     * through onParseBean.
     */
    class AllClassifyLoader extends FenYeMapLoader2<ClassifyBean> {

        private final String CLASSIFY_URL = LocalConsts.HOST + "/AppConfig/classes.json";

        private AllClassifyLoader(Context context) {
            super(context);

            // The refresh policy, tied to NetEnumRefreshTime.Activity, is set once at
            // construction, before any load.
            NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Activity);
            setRefreshTime(netRefreshBean);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
            // The task carries only the fixed category URL; the paging key names come from the
            // overrides below.
            downloadCheckTask.mIsSimple = true;
            downloadCheckTask.mUrl = CLASSIFY_URL;
            return downloadCheckTask;
        }

        @Override
        protected String getPageIndexNameOnWeb() {
            // Paging key names handed to the base loader.
            return "start_page";
        }

        @Override
        protected String getPageCountNameOnWeb() {
            return "size";
        }

        @Override
        public ClassifyBean onParseBean(JSONObject jsonObject) {
            ClassifyBean bean = new ClassifyBean();
            // If parseJson throws, the exception is printed and null is returned in place of a
            // bean.
            try {
                bean.parseJson(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
            return bean;
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this loader's action is handled; the IntentFilter below is built from the same
            // action.
            if (intent.getAction().equals(mAllClassifyLoader.getAction())) {
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                // A failed load, with status false or the extra missing, adds nothing and starts
                // no goods load. Each successful broadcast adds another category row and title and
                // starts another goods load, in the order row, title, goods.
                if (status) {
                    ClassModule classModule = new ClassModule(mAllClassifyLoader.get());
                    addTopModule(classModule);
                    RecommendTitleModule titleModule = new RecommendTitleModule(R.layout.layout_class_recommend_title);
                    addTopModule(titleModule);
                    loadGoods();
                }
            }
        }
    };

    /**
     * Created in onActivityCreated; the receiver and onDestroy both use it, so they depend on that
     * call having run first.
     */
    public AllClassifyLoader mAllClassifyLoader;

    private MessageView mMessageView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qq_activity_class, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAllClassifyLoader = new AllClassifyLoader(getContext());


        // 初始化搜索
        Toolbar toolbar = (Toolbar) getView().findViewById(com.my.app.R.id.toolbar);
        toolbar.inflateMenu(com.my.app.R.menu.base);
        mMessageView = new MessageView(getContext());
        // The message view becomes the action view of the first item of the inflated menu, so that
        // menu needs at least one item.
        toolbar.getMenu().getItem(0).setActionView(mMessageView);

        // The search hint fills the toolbar width at 32dp high and is centred; the zero start
        // inset removes the extra gap used when a navigation button is present.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.qq_layout_search_hint, null), lp);
        // this is passed as the menu listener, so menu clicks go to the onMenuItemClick inherited
        // from GoodsFragment.
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setPadding(0, UnitConvert.DpToPx(getContext(), 26), 0, 0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mAllClassifyLoader.getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);

        init();
    }

    @Override
    public void onClick(View v) {
    }

    public void init() {
        // Starts the category download with empty parameters; the result arrives through the
        // receiver's broadcast, not as a return value.
        mAllClassifyLoader.loadResource(new LoadParam());
    }


    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Looks the layout up on the inflated view at each call, so it only works once
        // onCreateView has returned a view.
        return (SwipeRefreshLayout) getView().findViewById(com.my.m.R.id.simple_fenye_swipe);
    }

    //获取分类下的商品
    private void loadGoods() {
        LoadParam param = new LoadParam();
        // Goods are requested for the fixed classify_id 91, with the source label taken from
        // resources.
        param.addParams("classify_id", "91");
        param.addParams("from_where", getString(R.string.collect_home_recommend));
        goToLoad(param);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMessageView is only set in onActivityCreated, hence the null check.
        if (mMessageView != null) {
            mMessageView.refreshMsg();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the loader and unregistering here pairs with the creation and registration in
        // onActivityCreated.
        mAllClassifyLoader.release();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }
}
