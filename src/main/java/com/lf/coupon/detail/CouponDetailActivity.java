/*
 * Shows a goods coupon detail screen. The goods bean comes either as JSON in the "goods" extra or
 * from SearchCouponByIdLoader, whose result arrives by broadcast, and either path then calls
 * loadDetail, which starts the detail and recommendation loaders and labels the bottom buttons.
 * When CouponDetailLoader succeeds, the UILoadSimpleHelper callback fills the banner ViewFlow from
 * the item's "pics" and builds the ordered RecyclerView modules. While doing so it counts
 * detailPosition, which the scroll listener and the title-tab clicks share to pick the highlighted
 * tab and the jump target. The app bar offset listener fades the title tabs and swaps the back and
 * share icons as the banner collapses; the receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.lf.coupon.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.RecommendBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.entry.helper.ViewFlow;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UILoadSimpleHelper;
import com.lf.view.tools.UnitConvert;
import com.lf.coupon.activity.WebActivity2;
import com.my.coupon.MyCouponModule;
import com.my.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the "goods" extra in onCreate or from the id loader in the receiver. It is read by
     * loadDetail, the modules, the click handlers and getData, and loadDetail dereferences it, so
     * it must be non-null before that call.
     */
    private GoodsBean mGoodsBean;
    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    private RecyclerView mRecyclerView;
    /**
     * Holds 10 until onLoadSuccess resets it to 0 and recounts it while adding modules. The scroll
     * listener compares the first visible position against it, and the recommend tab scrolls to it
     * plus one.
     */
    private int detailPosition = 10;
    /**
     * Bound to CouponDetailLoader in onCreate; its callbacks run when that loader reports its
     * result for the request made in loadDetail.
     */
    private UILoadSimpleHelper<CouponDetailBean> mUiLoadSimpleHelper = new UILoadSimpleHelper<CouponDetailBean>() {
        @Override
        public void onLoadSuccess() {
            super.onLoadSuccess();
            ArrayList<RVModule<?>> modules = new ArrayList<>();
            // The detail is looked up by the intent's "goods_id" extra, the same key loadDetail
            // sends to CouponDetailLoader, not by the bean's own goods id.
            CouponDetailBean bean = mUiLoadSimpleHelper.getData(getIntent().getStringExtra("goods_id"));
            try {
                //设置banner高
                ViewFlow vf = (ViewFlow) findViewById(R.id.view_flow);
                ViewGroup.LayoutParams lp = vf.getLayoutParams();
                // The height is set to element 0 of the display size array, so the banner's height
                // equals that one display dimension and it does not track the image sizes.
                lp.height = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
                vf.setLayoutParams(lp);
                CircleFlowIndicator flowIndicator = (CircleFlowIndicator) findViewById(R.id.view_flow_circle);
                vf.setFlowIndicator(flowIndicator);
                flowIndicator.setViewFlow(vf);
                //添加banner图片
                List<String> picList = new ArrayList<>();
                // A missing "pics" key or unparsable item info throws into the empty catch below,
                // so the banner keeps its laid-out state and module building still goes on.
                JSONObject infoJson = new JSONObject(bean.getItemInfo());
                JSONArray array = infoJson.getJSONArray("pics");
                if (array != null && array.length() > 0) {
                    vf.setVisibility(View.VISIBLE);
                    flowIndicator.setVisibility(View.VISIBLE);
                    for (int i = 0; i < array.length(); i++) {
                        picList.add(array.getString(i));
                    }
                    ImageAdapter adapter = new ImageAdapter(CouponDetailActivity.this, picList);
                    vf.setAdapter(adapter);
                    // The side buffer is set to the number of pictures, and the selection starts
                    // at the first picture.
                    vf.setSideBuffer(picList.size());
                    vf.setSelection(0);

                }
            } catch (Exception e) {

            }
            // Recount from 0, adding one per step below. With recommendations loaded and three
            // "img" entries: 1 item info, 2 coupon, 3 props, 4 shop, 5 recommend module, 6 loaded
            // list, 7 title, 8 to 10 images, 11 recommend title, so it ends at 11.
            detailPosition = 0;
            modules.add(new ItemInfoModule(bean, mGoodsBean));
            detailPosition += 1;
            // The coupon module depends on the code_name resource: "baicai" uses CouponModule with
            // its layout, any other value uses MyCouponModule with the other layout.
            if (getString(R.string.code_name).equals("baicai")) {
                modules.add(new CouponModule(CouponDetailActivity.this, R.layout.layout_goods_coupon, mGoodsBean));
            } else {
                modules.add(new MyCouponModule(CouponDetailActivity.this, R.layout.qq_layout_goods_coupon, mGoodsBean));
            }
            detailPosition += 1;
            modules.add(new ItemPropsModule(CouponDetailActivity.this, bean));
            detailPosition += 1;
            modules.add(new ShopModule(R.layout.layout_coupon_detail_shop, mGoodsBean));
            detailPosition += 1;
            mRecommendModule = new RecommendModule(View.inflate(CouponDetailActivity.this, R.layout.layout_coupon_recommend, null));
            modules.add(mRecommendModule);
            detailPosition += 1;
            // recommParam was set by loadDetail, which runs before this success can happen. The
            // list is null if the recommendation loader has not finished yet; the receiver then
            // fills mRecommendModule when that loader broadcasts.
            ArrayList<RecommendBean> list = CouponRecommendlLoader.getInstance(CouponDetailActivity.this).get(recommParam);
            if (list != null && list.size() > 0) {
                mRecommendModule.setData(CouponDetailActivity.this, list);
                detailPosition += 1;
            }
            // This title precedes the description images; the detail tab in onClick jumps to the
            // fixed position 6.
            RecommendTitleModule titleModule = new RecommendTitleModule(R.layout.layout_coupon_detail_title);
            modules.add(titleModule);
            detailPosition += 1;
            try {
                // Each "descList" entry labelled "img" carries its path in "content". Only paths
                // ending in jpg or png get a module, but every "img" entry still adds one to
                // detailPosition.
                JSONObject infoJson = new JSONObject(bean.getMobileDescInfo());
                JSONArray desArray = infoJson.getJSONArray("descList");
                for (int i = 0; i < desArray.length(); i++) {
                    JSONObject desJson = desArray.getJSONObject(i);
                    if (desJson.getString("label").equals("img")) {
                        String imagePath = desJson.getString("content");
                        if (imagePath.endsWith("jpg") || imagePath.endsWith("png")) {
                            modules.add(new DetailImageModule(imagePath));
                        }
                        detailPosition += 1;
                    }
                }
                // The recommendation title and image grid are added only if the list was already
                // loaded above. A later recommendation broadcast updates mRecommendModule only and
                // does not add these two modules.
                if (list != null && list.size() > 0) {
                    RecommendTitleModule titleRecommends = new RecommendTitleModule(R.layout.layout_coupon_recommend_title);
                    modules.add(titleRecommends);
                    detailPosition += 1;
                    modules.add(new RecommendImageModule(CouponDetailActivity.this, list));
                }
            } catch (Exception e) {
            }
            // The order of modules sets the adapter positions that the scroll listener and the tab
            // clicks rely on.
            RVBaseAdapter adapter = new RVBaseAdapter(modules);
            mRecyclerView.setAdapter(adapter);
        }

        @Override
        public void onLoadFailed() {
            // On failure the goods is handed to CouponManager.openDetailActivity with the flag
            // true and this screen closes, so no error state stays on screen.
            CouponManager.openDetailActivity(CouponDetailActivity.this, mGoodsBean, true);
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // With a translucent status bar the layout draws under it, so the toolbar gets 26dp top
        // padding. The same 26dp is statusBarH in the offset listener below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setPadding(0, UnitConvert.DpToPx(this, 26), 0, 0);
        mSearchCouponByIdLoader = new SearchCouponByIdLoader(this);
        // The helper is tied to the coordinator layout and the CouponDetailLoader singleton before
        // any load starts; onLoading further down then shows the loading state.
        mUiLoadSimpleHelper.onCreate(this, findViewById(R.id.coordinator_layout), CouponDetailLoader.getInstance(this));
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A 60-span grid; the modules share these spans across each row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 60));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Tabs follow the first visible position. With detailPosition 11, a position of 10
                // or more highlights recommend, 2 to 9 highlights detail, and 0 or 1 highlights
                // goods.
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int firstposition = gridLayoutManager.findFirstVisibleItemPosition();
                if (firstposition > detailPosition - 2) {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_6));
                } else if (firstposition > 1) {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_6));
                } else {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_6));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
                }
                // Only when scrolling stops: the app bar expands when the list cannot scroll
                // further up, and it collapses otherwise.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
                    if (!recyclerView.canScrollVertically(-1)) {
                        appBarLayout.setExpanded(true);
                    } else {
                        appBarLayout.setExpanded(false);
                    }
                }
            }
        });
        // There are two entry paths: a full goods JSON lets details load at once, while a bare
        // "goods_id" first needs the id lookup.
        String goodBean = getIntent().getStringExtra("goods");
        if (goodBean != null && goodBean.length() > 0) {
            mGoodsBean = JSON.parseObject(getIntent().getStringExtra("goods"), GoodsBean.class);
            loadDetail();
        } else {
            // Here loadDetail is deferred: the receiver calls it once the id loader broadcasts a
            // matching result.
            loadGoodsId(getIntent().getStringExtra("goods_id"));
        }
        mUiLoadSimpleHelper.onLoading();
        findViewById(R.id.card_view_back).setOnClickListener(this);
        findViewById(R.id.card_view_share).setOnClickListener(this);
        findViewById(R.id.layout_collect).setOnClickListener(this);
        findViewById(R.id.layout_shop).setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mSearchCouponByIdLoader.getAction());
        intentFilter.addAction(CouponRecommendlLoader.getInstance(this).getAction());
        // One receiver serves both the id lookup and the recommendation loader, and it tells them
        // apart by action. onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, intentFilter);
        mTitleGoods = (TextView) findViewById(R.id.tv_goods);
        mTitledetail = (TextView) findViewById(R.id.tv_detail);
        mTitleRecommend = (TextView) findViewById(R.id.tv_recommend);
        final View back_bg = findViewById(R.id.image_back_bg);
        final View share_bg = findViewById(R.id.image_share_bg);
        mTitleGoods.setOnClickListener(this);
        mTitledetail.setOnClickListener(this);
        mTitleRecommend.setOnClickListener(this);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        final View article_layout_title = findViewById(R.id.layout_banner);

        // 56dp toolbar and 26dp status bar, converted to pixels. Both are subtracted from the
        // banner height to get the collapse range.
        final int titleHeight = UnitConvert.DpToPx(this, 56);
        final int statusBarH = UnitConvert.DpToPx(this, 26);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // totalH is the distance the banner can collapse. Example: banner 1080px, title
                // 168px, status 78px gives totalH 834 and half 417. The listener receives a
                // negative offset as the bar collapses, so -verticalOffset is the collapsed
                // amount.
                float totalH = article_layout_title.getHeight() - titleHeight - statusBarH;

                // Past half the range, the tabs fade in: alpha goes from 0 at the halfway point to
                // 1 when fully collapsed. With half 417, offset -625 gives (625 - 417) / 417,
                // about 0.5.
                if (-verticalOffset > (totalH / 2)) {
                    mTitleGoods.setVisibility(View.VISIBLE);
                    mTitleGoods.setAlpha((-verticalOffset - (totalH / 2)) / (totalH / 2));
                    mTitledetail.setVisibility(View.VISIBLE);
                    mTitledetail.setAlpha((-verticalOffset - (totalH / 2)) / (totalH / 2));
                    mTitleRecommend.setVisibility(View.VISIBLE);
                    mTitleRecommend.setAlpha((-verticalOffset - (totalH / 2)) / (totalH / 2));
                    share_bg.setVisibility(View.GONE);
                    share_bg.setAlpha((-verticalOffset - (totalH / 2)) / (totalH / 2) * 0.6f);
                    back_bg.setVisibility(View.GONE);
                    back_bg.setAlpha((-verticalOffset - (totalH / 2)) / (totalH / 2) * 0.6f);
                    // The two icon sets are swapped; set 2 is shown once the bar is collapsed past
                    // halfway.
                    findViewById(R.id.back_1).setVisibility(View.GONE);
                    findViewById(R.id.back_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_1).setVisibility(View.GONE);
                    findViewById(R.id.share_2).setVisibility(View.VISIBLE);
                } else {
                    mTitleGoods.setVisibility(View.GONE);
                    // Before the halfway point, alpha falls from 1 at offset 0 to 0 at halfway.
                    // With half 417, offset -208 gives (417 - 208) / 417, about 0.5. The icon
                    // backgrounds are scaled by 0.6 so they reach at most 0.6.
                    mTitleGoods.setAlpha((verticalOffset + (totalH / 2)) / (totalH / 2));
                    mTitledetail.setVisibility(View.GONE);
                    mTitledetail.setAlpha((verticalOffset + (totalH / 2)) / (totalH / 2));
                    mTitleRecommend.setVisibility(View.GONE);
                    mTitleRecommend.setAlpha((verticalOffset + (totalH / 2)) / (totalH / 2));
                    share_bg.setVisibility(View.VISIBLE);
                    share_bg.setAlpha((verticalOffset + (totalH / 2)) / (totalH / 2) * 0.6f);
                    back_bg.setVisibility(View.VISIBLE);
                    back_bg.setAlpha((verticalOffset + (totalH / 2)) / (totalH / 2) * 0.6f);
                    findViewById(R.id.back_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.back_2).setVisibility(View.GONE);
                    findViewById(R.id.share_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_2).setVisibility(View.GONE);
                    findViewById(R.id.image_back_bg).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_share_bg).setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Builds the id lookup request: the goods id, has_coupon "false", and a statistics source and
     * ad zone id from resources. The result comes back as a broadcast with the loader's action.
     */
    private void loadGoodsId(String goodsId) {
        LoadParam lp = new LoadParam();
        lp.addParams("goods_id", goodsId);
        lp.addParams("has_coupon", "false");
        lp.addParams("from_where", getString(R.string.statistics_new_coupon_details_recommend));
        lp.addParams("adzone_id", getString(R.string.ali_pid_recommend));
        mSearchCouponByIdLoader.addParam(lp);
        mSearchCouponByIdLoader.loadResource();
    }

    private TextView mTitleGoods;
    private TextView mTitledetail;
    private TextView mTitleRecommend;
    /**
     * Both loaders' results reach the activity here, on the main thread, after they finish.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The recommendation result only refreshes an existing mRecommendModule. If details
            // have not loaded yet, onLoadSuccess reads the cached list itself using recommParam.
            if (intent.getAction().equals(CouponRecommendlLoader.getInstance(CouponDetailActivity.this).getAction())) {
                if (mRecommendModule != null) {
                    mRecommendModule.setData(CouponDetailActivity.this, CouponRecommendlLoader.getInstance(CouponDetailActivity.this).get(recommParam));
                }
            } else if (intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                // The id check drops broadcasts for other goods from the same loader action. A
                // failed look-up closes the screen, as a goods that is not found does.
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                if (status) {
                    String loadGoodsId = intent.getStringExtra("goods_id");
                    if (loadGoodsId != null) {
                        if (loadGoodsId.equals(getIntent().getStringExtra("goods_id"))) {
                            // The bean comes from the loader's stored result. If it is null the
                            // screen closes; otherwise loading continues as in the "goods" extra
                            // path.
                            mGoodsBean = (GoodsBean) mSearchCouponByIdLoader.get();
                            if (mGoodsBean == null) {
                                finish();
                            } else {
                                loadDetail();
                            }
                        }
                    } else {
                        finish();
                    }
                } else {
                    // The loader's "message" extra is shown before closing.
                    Toast.makeText(CouponDetailActivity.this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };
    /**
     * Created in onLoadSuccess, so it stays null until details load. The receiver checks for that
     * before using it.
     */
    private RecommendModule mRecommendModule;
    /**
     * Created in loadDetail and reused as the cache key when reading recommendations in
     * onLoadSuccess and the receiver; it is null before loadDetail runs.
     */
    private LoadParam recommParam;

    /**
     * Requires mGoodsBean to be set. The detail loader is keyed by the intent's "goods_id" extra,
     * while the recommendation request uses the bean's own goods id.
     */
    public void loadDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_id", getIntent().getStringExtra("goods_id"));
        CouponDetailLoader.getInstance(this).loadWithParams(map);
        recommParam = new LoadParam();
        recommParam.addParams("goods_id", mGoodsBean.getGoods_id());
        CouponRecommendlLoader.getInstance(this).loadResource(recommParam);
        Button buyButton = (Button) findViewById(R.id.btn_coupon_buy);
        String buy = getString(R.string.layout_goods_deatil_coupon_buy);
        if (getString(R.string.code_name).equals("baicai")) {
            if (mGoodsBean.getCut_money() > 0) {
                // Every "x" in the resource text is replaced by the cut amount. With cut money 5,
                // the label shows 5 in place of x; without a coupon a rebate label is used
                // instead.
                buyButton.setText(buy.replace("x", mGoodsBean.getCut_money() + ""));
            } else {
                buyButton.setText(getString(R.string.layout_goods_deatil_rebate_buy));
            }
            Button share = (Button) findViewById(R.id.btn_share);
            share.setOnClickListener(this);
            String shareText = getString(R.string.layout_goods_deatil_share);
            share.setText(shareText.replace("x", mGoodsBean.getShare_money() + ""));
        } else {
            // Other flavors use a fixed buy label. The share button is reused as an external buy
            // button with its own listener, so onClick's btn_share branch does not run for it.
            if (mGoodsBean.getCut_money() > 0) {
                buyButton.setText("领券购买");
            } else {
                buyButton.setText(getString(R.string.layout_goods_deatil_rebate_buy));
            }
            Button share = (Button) findViewById(R.id.btn_share);
            share.setText("去淘宝购买");
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollect.getInstance(CouponDetailActivity.this).addEvent(CouponDetailActivity.this, getString(R.string.statistics_new_click_tbbuy), "tb_button");
                        Intent localIntent;
                        // The coupon link is opened when a coupon exists, else the plain goods
                        // link. setPackage limits the intent to one app, and a bad URI or a
                        // missing app throws into the empty catch.
                        if (mGoodsBean.getCut_money() > 0) {
                            localIntent = Intent.parseUri(mGoodsBean.getCoupons_link(), Intent.URI_INTENT_SCHEME);
                        } else {
                            localIntent = Intent.parseUri(mGoodsBean.getGoods_link(), Intent.URI_INTENT_SCHEME);
                        }
                        localIntent.setPackage("com.taobao.taobao");
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent);
                    } catch (Exception e) {
                    }
                }
            });
        }
        // In both flavors the buy button goes through onClick, which opens the goods via
        // CouponManager.
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id: the two share entry points differ only in the event label they
        // record.
        if (view.getId() == R.id.btn_share) {
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_share), "share_button");
            share(mGoodsBean);
        } else if (view.getId() == R.id.card_view_share) {
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_share), "share_top");
            share(mGoodsBean);
        } else if (view.getId() == R.id.btn_coupon_buy) {
            // The coupon event is recorded only when a coupon exists, but the detail opens in both
            // cases.
            if (mGoodsBean.getCut_money() > 0) {
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_coupon), "coupon_button");
            }
            CouponManager.openDetailActivity(this, mGoodsBean);
        } else if (view.getId() == R.id.tv_detail) {
            // Besides scrolling, each tab sets the app bar state and colors the tabs at once, the
            // same as the scroll listener would.
            mRecyclerView.scrollToPosition(6);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            appBarLayout.setExpanded(false);
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_6));
        } else if (view.getId() == R.id.tv_goods) {
            mRecyclerView.scrollToPosition(0);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            appBarLayout.setExpanded(true);
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_6));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
        } else if (view.getId() == R.id.tv_recommend) {
            // The recommend tab jumps one past detailPosition; the goods tab jumps to 0 and the
            // detail tab to the fixed 6.
            mRecyclerView.scrollToPosition(detailPosition + 1);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            appBarLayout.setExpanded(false);
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_6));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
        } else if (view.getId() == R.id.card_view_back) {
            finish();
        } else if (view.getId() == R.id.layout_collect) {
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_coupon_details), "details_collect");
            // Favorites and cart both open AliSdkWebViewProxyActivity with a title, a page url and
            // a from_where statistics tag.
            Intent intent = new Intent(this, AliSdkWebViewProxyActivity.class);
            intent.putExtra("title", getResources().getString(R.string.fragment_myaccount_collect));
            intent.putExtra("url", "https://h5.m.taobao.com/fav/index.htm");
            intent.putExtra("from_where", getString(R.string.statistics_collect));
            startActivity(intent);
        } else if (view.getId() == R.id.layout_shop) {
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_coupon_details), "details_cart");
            Intent intent = new Intent(this, AliSdkWebViewProxyActivity.class);
            intent.putExtra("title", getResources().getString(R.string.fragment_myaccount_cartlist));
            intent.putExtra("url", "https://h5.m.taobao.com/mlapp/cart.html");
            intent.putExtra("from_where", getString(R.string.statistics_mycartlist));
            startActivity(intent);
        } else if (R.id.layout_coupondetail_share_ruledetail == view.getId()) {
            // Opens the share rules page from the share_instruction resource, with an empty title.
            Intent intent = new Intent(this, WebActivity2.class);
            intent.putExtra("title", "");
            String url = getString(R.string.share_instruction);
            intent.putExtra("showUri", url);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's registration. The recommendation loader is a singleton, so release is
        // called on the shared instance.
        unregisterReceiver(mBroadcastReceiver);
        mUiLoadSimpleHelper.onDestroy();
        CouponRecommendlLoader.getInstance(this).release();
    }

    /**
     * Banner adapter for ViewFlow. The resource id 0 is passed because getView inflates its own
     * item layout and does not use the ArrayAdapter default.
     */
    private class ImageAdapter extends ArrayAdapter<String> {
        public ImageAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_item_image, null);
            }
            // Reused views are only rebound: Glide loads the picture URL at this position into the
            // item's image.
            Glide.with(getContext()).load(getItem(position)).into((ImageView) convertView.findViewById(R.id.image));
            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
    }

    /**
     * Builds the share page URL from the configured "share_url" host, or its default, followed by
     * "/share.html". Parameters are joined with "&" as given, for example
     * host/share.html?goods_id=123&user_id=7&app_key=..., ending with web_source.
     */
    private String configShareUrl() {
        String urlHost = Config.getConfig().getString("share_url", "https://share.example");
        String urlPrefix = urlHost + "/share.html";
        // The goods id comes from getData, so it works for both the bean path and the URI data
        // path.
        String goodId = "goods_id" + "=" + getData("goods_id");
        String userid = "user_id" + "=" + CouponAccountManager.getInstance(this).getCouponUser().getUser_id();
        String key = "app_key" + "=" + getString(R.string.appkey);
        String askSrc = "askSrc" + "=" + "android";
        String packageName = "packageName" + "=" + getPackageName();
        String version = "version" + "=" + SoftwareData.getAppliactionVersion(this);
        String market = "market" + "=" + SoftwareData.getMetaData("UMENG_CHANNEL", this);
        String source = "web_source" + "=" + "app_android_share";
        return urlPrefix + "?" + goodId + "&" + userid + "&"
                + key + "&"
                + askSrc + "&" + packageName
                + "&" + version + "&" + market + "&" + source;
    }

    /**
     * Reads a goods field as a string. It uses the intent's data URI if present; otherwise it uses
     * the current bean, then the "goods" extra, then a plain extra named param.
     */
    private String getData(String param) {
        if (getIntent().getData() == null) {
            try {
                JSONObject jsonObject;
                String goods = getIntent().getStringExtra("goods");
                if (mGoodsBean != null) {
                    jsonObject = new JSONObject(JSON.toJSONString(mGoodsBean));
                } else if (goods != null && goods.length() > 0) {
                    jsonObject = new JSONObject(goods);
                } else {
                    return getIntent().getStringExtra(param);
                }
                // For "istk" the encoding is inverted: a missing key or false gives "1", and true
                // gives "0".
                if (param.equals("istk")) {
                    if (!jsonObject.has("istk")) {
                        return "1";
                    } else {
                        return jsonObject.getBoolean("istk") ? "0" : "1";
                    }
                }
                Object value = jsonObject.get(param);
                // Integers and doubles become their text. Booleans follow the same inverted rule
                // as "istk", so true gives "0". A missing key throws JSONException, which is
                // caught and ends in null.
                if (value instanceof Integer) {
                    value = "" + value;
                } else if (value instanceof Double) {
                    value = "" + value;
                } else if (value instanceof Boolean) {
                    value = (Boolean) value ? "0" : "1";
                }
                return (String) value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = getIntent().getData();
            try {
                JSONObject obj = new JSONObject(uri.toString().replace(uri.getScheme() + "://", ""));
                JSONObject paramsJSON = (JSONObject) obj.get("data");
                return paramsJSON.getString(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only when JSON parsing or the lookup failed in either path.
        return null;
    }

}
