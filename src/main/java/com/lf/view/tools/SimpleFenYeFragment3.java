/*
 * Shows a paged list in a RecyclerView and keeps it in step with a FenYeMapLoader2 that caches
 * pages per LoadParam and reports results by broadcast. onActivityCreated registers a receiver for
 * the loader's action and sets up a 60-span grid. It then builds the adapter from the optional
 * head, the top modules, the data module from getRVModule and, when paging is on, a trailing load
 * module, and starts loading. Swipe-to-refresh, scrolling to the bottom and the load module's
 * listener trigger further loads. The receiver applies each broadcast whose extras match the
 * current params. setLoadParam must have run before initAdapter, or no adapter is built and loads
 * do nothing.
 */
package com.lf.view.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.lf.base.R;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.OperateLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基于RecyclerView的分页列表Fragment，通过广播接收加载结果并刷新列表
 */
public abstract class SimpleFenYeFragment3<T> extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RVLoadModule.OnLoadListener {


    /**
     * Called from initAdapter each time the adapter is rebuilt, with the current params.
     */
    protected abstract SimpleFenYeFragment3<T>.BaseFenYeModule getRVModule(LoadParam loadParam);


    public abstract class BaseFenYeModule extends RVModule<T> {
        protected LoadParam mLoadParam;

        public BaseFenYeModule(LoadParam loadParam) {
            mLoadParam = loadParam;
        }

        @Override
        public ArrayList<T> getDatas() {
            // The module's list is whatever the loader currently holds for this module's
            // LoadParam.
            return SimpleFenYeFragment3.this.getLoader().get(mLoadParam);
        }
    }


    /**
     * Returning non-null makes the receiver handle add broadcasts for the item whose main key
     * matches the current params.
     */
    protected OperateLoader<T> getOperateLoader() {
        return null;
    }

    /**
     * 然后直接去请求
     *
     * @param loadParam
     */
    @CallSuper
    public void goToLoad(LoadParam loadParam) {
        // The adapter is rebuilt and loading restarts only when the params changed; identical
        // params keep the current list.
        if (setLoadParam(loadParam)) {
            initAdapter();
            goToLoad();
        }
    }

    /**
     * @param loadParam
     * @return true表示参数已更新，需要重新请求；false表示参数相同，放弃请求
     */
    public final boolean setLoadParam(LoadParam loadParam) {

        // Only keys of the new param are compared. For example, old {id=1, page=2} and new {id=1}
        // count as unchanged and return false. A null value equals only a null or missing one.
        if (mLoadParam != null) {
            boolean result = true;
            for (String temp : loadParam.getParams().keySet()) {
                if (!TextUtils.equals(loadParam.getParams().get(temp), mLoadParam.getParams().get(temp))) {
                    result = false;
                    break;
                }
            }
            if (result) {
                return false;
            } else {
                //如果参数不一样，删除，然后load
                getLoader().release(mLoadParam);
            }
        }
        // The first call, with no previous params, always gets here and returns true; the entries
        // are copied into a new LoadParam rather than keeping the caller's object.
        mLoadParam = new LoadParam();
        mLoadParam.getParams().putAll(loadParam.getParams());

        return true;
    }

    private LoadParam mLoadParam;

    private RVModule<T> mRVModule;

    /**
     * @return >0 表示每行的列数，用60除以它得到每项占的跨度
     */
    public int getColumnCount() {
        // Each item spans 60 / this value: 4 gives 15 spans, so four items per row; 7 truncates to
        // 8 spans.
        return 1;
    }

    private RVBaseAdapter mRvBaseAdapter;
    private ArrayList<RVModule<?>> mTopModules = new ArrayList<>();
    /**
     * Besides being shown first, a head keeps the load footer at wrap-content height even while
     * the list is empty.
     */
    private RVNoDataModule mHeadModule;

    /**
     * 设置头，HeadModule
     *
     * @param resId
     */
    public final void addHead(int resId) {
        // Replaces any earlier head, and the change is shown only after the next initAdapter.
        mHeadModule = new RVNoDataModule(resId);
    }

    /**
     * 设置头，HeadModule
     */
    public final void addHead(View v) {
        mHeadModule = new RVNoDataModule(v);
    }

    public final View getHead() {
        return mHeadModule == null ? null : mHeadModule.getView();
    }

    /**
     * 添加显示在列表数据上面的模块
     *
     * @param module
     */
    public final void addTopModule(RVModule module) {
        // Top modules follow the head in call order and are shown only after the next initAdapter.
        mTopModules.add(module);
    }


    private RVLoadModule mLoadModule;

    protected final RVLoadModule getLoadModule() {
        // Created once and reused across adapter rebuilds; subclasses can supply their own through
        // initLoadModule.
        if (mLoadModule == null) {
            mLoadModule = initLoadModule();
        }
        return mLoadModule;
    }

    protected RVLoadModule initLoadModule() {
        return new RVLoadModule(getContext(), R.layout.base_layout_load);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getSwipeRefreshLayout casts this root view, so the layout's root must be a
        // SwipeRefreshLayout that contains simple_fenye_list.
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3, null);
    }

    /**
     * 便于拿去重新定义这些东西
     *
     * @return
     */
    public RecyclerView getRecyclerView() {
        return (RecyclerView) getView().findViewById(R.id.simple_fenye_list);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Override to return null when the layout has no swipe refresh; every caller checks for
        // null.
        return (SwipeRefreshLayout) getView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
//        获取回来的参数都是字符串
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getLoader().getAction());
        // Registered here and unregistered in onDestroy, so broadcasts outside that window are not
        // seen.
        getContext().registerReceiver(mReceiver,intentFilter);

        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (null != swipeRefreshLayout)
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main));

        // 60 spans (12 * 5) divide evenly by column counts 1 to 6, as well as 10, 12 and others.
        getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 12 * 5));
        getRecyclerView().addOnScrollListener(mOnScrollListener);
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setOnRefreshListener(this);
        }
        // Builds nothing unless params were set earlier, e.g. by goToLoad(LoadParam) before the
        // activity was created.
        initAdapter();
        if (isNeedAutoLoad()) {
            goToLoad();
        }
        if (getBackTopView() != null) {
            getBackTopView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRecyclerView().scrollToPosition(0);
                    hideTopView();
                }
            });
        }
    }

    @CallSuper
    public void goToLoad() {
        onLoad();
    }

    public boolean isNeedAutoLoad() {
        return true;
    }

    public boolean isNeedFenYe() {
        return true;
    }

    @Override
    public final void onRefresh() {
        // Clears the shown items and asks the loader to refresh the current params; the receiver
        // fills the list again when the result arrives.
        if (mLoadParam != null && mRvBaseAdapter != null) {
            mRvBaseAdapter.clearData();
            setLoadStatus(0);
            getLoader().refreshResource(mLoadParam);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    /**
     * The default ignores the argument and returns the plain adapter; override to wrap it.
     */
    protected RecyclerView.Adapter getWapperAdapter(RVBaseAdapter rvBaseAdapter) {
        return mRvBaseAdapter;
    }

    private void initAdapter() {
        // Without params nothing is set on the RecyclerView, and onLoad and onRefresh do nothing
        // because mRvBaseAdapter stays null.
        if (mLoadParam != null) {
            ArrayList<RVModule<?>> rvModules = new ArrayList<>();
            if (mHeadModule != null) {
                mHeadModule.setRank(0);
                rvModules.add(mHeadModule);//头
            }

            rvModules.addAll(mTopModules);//头

            // Head, data module and load footer get ranks 0, 10 and 1000; top modules keep
            // whatever rank they were given.
            mRVModule = getRVModule(mLoadParam);
            //加载底数据
            mRVModule.setRank(10);
            // With 2 columns each item spans 60 / 2 = 30.
            mRVModule.setSpan(12 * 5 / getColumnCount());
            rvModules.add(mRVModule);


            if (isNeedFenYe()) {//不做分页的时候，不需要
                //最后，再加一个底
                mLoadModule = getLoadModule();
                mLoadModule.setRank(1000);
                rvModules.add(mLoadModule);

                //底设置监听
                mLoadModule.setOnLoadListener(this);

                //注意有数据，但是还有头的时候，那么就都不算空界面
                if ((mRVModule.getDatas() != null && mRVModule.getDatas().size() != 0) || mHeadModule != null) {

                    mLoadModule.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {

                    mLoadModule.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }


            mRvBaseAdapter = new RVBaseAdapter(rvModules);
            getRecyclerView().setAdapter(getWapperAdapter(mRvBaseAdapter));
        }
    }


    //加载，远程，实例，
    protected abstract FenYeMapLoader2<T> getLoader();

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Direction 1 is downward, so the next page is requested once scrolling stops and
                // the list cannot move further down.
                if (!recyclerView.canScrollVertically(1)) {
                    if (isNeedFenYe()) {
                        onLoad();
                    }
                }
            }
            // Runs on every state change, not only when idle.
            recyclerViewonScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * 滚动状态变化时根据第一个可见位置显示或隐藏回到顶部按钮，可重写
     *
     * @param recyclerView
     * @param newState
     */
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Position 9 or later shows the back-to-top button, and position 8 or earlier hides it.
        if (gridLayoutManager.findFirstVisibleItemPosition() > 8) {
            showTopView();
        } else {
            hideTopView();
        }
    }

    private void showTopView() {

        View topView = getBackTopView();
        if (topView != null && topView.getVisibility() != View.VISIBLE) {
            // Slides up 200 px into place over 500 ms; the x offset stays at 1 px.
            TranslateAnimation translateAnimation = new TranslateAnimation(1.0f, 1.0f, 200.0f, 0.0f);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            topView.startAnimation(translateAnimation);
            topView.setVisibility(View.VISIBLE);
        }

    }

    private void hideTopView() {
        View topView = getBackTopView();
        if (topView != null && topView.getVisibility() == View.VISIBLE) {
            // Slides down 200 px over 500 ms while the view is set to GONE at once.
            TranslateAnimation translateAnimation = new TranslateAnimation(1.0f, 1.0f, 0.0f, 200.0f);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            topView.startAnimation(translateAnimation);
            topView.setVisibility(View.GONE);
        }
    }

    /**
     * 回到顶部按钮，可重写，返回null则不使用
     */
    public View getBackTopView() {
        // Returns null when the layout has no view with this id, which leaves the button unused.
        return getView().findViewById(R.id.floating_action_back_top);
    }

    @Override
    public final void onLoad() {
        if (mLoadParam != null && mRvBaseAdapter != null) {
            // No request is sent while a load runs or after the last page. In that case the footer
            // is set to 1 (some items) or 3 (none), but only at the bottom or below 8 items. E.g.
            // a running load with 5 items sets 1, while one with 20 items and more pages leaves
            // the footer unchanged.
            if (getLoader().getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.Loading || getLoader()
                    .isReachBottom(mLoadParam)) {
                if (getLoader().isReachBottom(mLoadParam)
                        || getLoader().get(mLoadParam).size() < 8) {
                    if (getLoader().get(mLoadParam).size() > 0) {
                        setLoadStatus(1);
                    } else {
                        setLoadStatus(3);
                    }
                }
            } else {
                // Status 0 is set before each new request; 2 follows a failed load, and 3 also
                // calls loadNoData.
                setLoadStatus(0);
                getLoader().loadResource(mLoadParam);
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getLoader().getAction())) {
                //收到加载结束的广播后更新列表
                if(getOperateLoader() != null){
                    String mainKey = getOperateLoader().getMainKey();
                    String mainValue = intent.getStringExtra(mainKey);
                    // An add broadcast whose main-key extra equals the current params inserts the
                    // operate loader's item at the top and skips the normal refresh.
                    if (mainValue!= null&& mLoadParam != null && mainValue.equals(mLoadParam.getParams().get(mainKey))) {
                        //说明是这里
                        String method = intent.getStringExtra("method");
                        if (OperateLoader.PARAM_METHOD_ADD.equals(method)) {
                            addItem(getOperateLoader().getData(intent.getStringExtra(mainKey)));
                            return;
                        }
                    }
                }


                if (mLoadParam != null) {
                    HashMap<String, String> params = mLoadParam.getParams();
                    // Every non-null param must equal the extra of the same name, so params {id=1,
                    // page=2} ignore a broadcast with page=3 or no page; null-valued params match
                    // anything.
                    for (String key : params.keySet()) {
                        String value = params.get(key);
                        if (value != null) {
                            if (!value.equals(intent.getStringExtra(key))) {
                                return;
                            }
                        }
                    }
                    if (getSwipeRefreshLayout() != null)
                        getSwipeRefreshLayout().setRefreshing(false);
                    // Subclasses receive the loader's whole list for these params, not only the
                    // newest page.
                    loadDataOver(getLoader().get(mLoadParam));
                    // Fewer than 8 items count as the end, so 5 items give status 1 and 0 items
                    // give 3 even if the loader is not at the bottom.
                    if (getLoader().isReachBottom(mLoadParam)
                            || getLoader().get(mLoadParam).size() < 8) {
                        if (getLoader().get(mLoadParam).size() > 0) {
                            setLoadStatus(1);
                        } else {
                            setLoadStatus(3);
                        }
                    } else {
                        if (getLoader().getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.LoadFail) {
                            setLoadStatus(2);
                        } else {
                            setLoadStatus(0);
                        }
                    }
                    if (mLoadModule != null) {
                        // Recomputed after each result: an empty list without a head makes the
                        // footer fill the screen.
                        if ((mRVModule.getDatas() != null && mRVModule.getDatas().size() > 0) || mHeadModule != null) {

                            mLoadModule.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {

                            mLoadModule.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }
                    mRvBaseAdapter.refreshAdd();
                }


            }

        }
    };

    /**
     * 数据加载结束后回调
     */
    public void loadDataOver(ArrayList<T> ts) {

    }

    private void setLoadStatus(int status) {
        // loadNoData runs for status 3 even when paging is off.
        if (status == 3) {
            loadNoData();
        }

        if (isNeedFenYe()) {
            // Without paging no load module is part of the adapter, so only the callback above
            // runs.
            mLoadModule.setStatus(status);
        }
    }

    /**
     * 空了
     */
    public void loadNoData() {
    }


    /**
     * 当前数据条数
     */
    public final int getItemCounts() {
        return mRVModule == null ? 0 : mRVModule.getDatas().size();
    }

    /**
     * 找数据源角标
     */
    public final T getItem(int position) {
        return mRVModule == null ? null : mRVModule.getDatas().get(position);
    }

    /**
     * 把View转成项
     *
     * @param v
     * @return
     */
    public final T getItem(View v) {
        // Walks up the parents to the row view that is a direct child of the RecyclerView and
        // reads the item stored under base_tag_id there; v must lie inside such a row.
        while (true) {
            if (v.getParent() instanceof RecyclerView) {
                break;
            }
            v = (View) v.getParent();
        }
        return (T) v.getTag(R.id.base_tag_id);
    }

    /**
     * 删除项
     */
    public void deleteItem(T data) {
        // indexOf uses equals; the row is removed from the adapter while the item is still at that
        // index, and only then from the list.
        int index = mRVModule.getDatas().indexOf(data);
        if (index >= 0) {
            mRvBaseAdapter.deleteItem(mRVModule, mRVModule.getRVItem(index));
            mRVModule.getDatas().remove(data);
        }
    }

    public void addItem(T data) {
        //添加项目到顶端,也不另外提供接口
        mRVModule.getDatas().add(0, data);
        // The item is inserted at index 0 first so that getRVItem(0) returns the row for the new
        // item.
        mRvBaseAdapter.addItem(mRVModule, mRVModule.getRVItem(0));
    }

    public void updateItem(T data) {
        // The position is found with equals, so the new object must be equal to the one it
        // replaces; the whole adapter is then refreshed.
        int index = mRVModule.getDatas().indexOf(data);
        if (index >= 0) {
            // The item keeps its row and shows the changed data.
            mRVModule.getDatas().set(index, data);
            mRvBaseAdapter.refreshAdd();
        }
    }

    public LoadParam getLoadParam() {
        return mLoadParam;
    }


    /**
     * After this mLoadParam is null, so the next goToLoad(LoadParam) always counts as new and
     * rebuilds the list.
     */
    public void release() {
        if (mLoadParam != null) {
            getLoader().release(mLoadParam);
        }

        if (mRvBaseAdapter != null) {
            mRvBaseAdapter.clearData();
        }
        mLoadParam = null;//这里也给干掉吧
    }
}
