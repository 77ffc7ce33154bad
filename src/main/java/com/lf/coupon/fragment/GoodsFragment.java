/*
 * Shows a paged, pull-to-refresh list of goods and opens a detail screen when one is tapped. Pages
 * come from the NewGoodsSortFenyeLoader instance returned by getInstance. CouponModule turns each
 * item into a row: getItemType picks a view type from the item, getViewHolder inflates a layout
 * for that type, and the holder fills it on bind. Goods with a positive cut_money get the coupon
 * row and the rest get the recommend row. The same split decides which extras onModuleItemClick
 * sends to CouponDetailActivity. The sort and filter strings set by the parent are only read to
 * label click statistics.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.daguan.UploadManager;
import com.lf.daguan.UserAction;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GoodsFragment extends SimpleFenYeFragment3 implements Toolbar.OnMenuItemClickListener {

    private GoodsListener mGoodsListener;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy, which also clears the field
     * so the unregister runs at most once.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // Registers against getContext(), so that context must still be reachable in onDestroy for
        // the matching unregister.
        getContext().registerReceiver(mBroadcastReceiver,intentFilter);


        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null root, so the layout's root params are not taken from container;
        // getSwipeRefreshLayout later finds its swipe view inside this tree.
        return inflater.inflate(R.layout.fragment_layout_goods_fenye, null);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Looks the view up through getView(), so it only works after onCreateView has returned a
        // view.
        return (SwipeRefreshLayout) getView().findViewById(R.id.simple_fenye_swipe);
    }

    public void setmGoodsListener(GoodsListener goodsListener) {
        mGoodsListener = goodsListener;
    }

    @Override
    public void loadNoData() {
        LoadParam loadParam=getLoadParam();
        String hasCoupon=loadParam.getParams().get("has_coupon");
        // nothing found with coupons only: retry without that restriction
        if(hasCoupon==null||hasCoupon.length()==0 ||hasCoupon.equals("true")){
            // The retry runs at most once per empty cycle. Once has_coupon holds "false", a second
            // empty result skips this branch, so refreshes do not loop. Example: has_coupon is
            // missing, so it is set to "false" and onRefresh runs; if that is still empty, nothing
            // more happens.
            loadParam.addParams("has_coupon", "false");
            onRefresh();
        }
    }

    /**
     * Callback for a parent to learn which kind of item is showing; GoodsSortFragment implements
     * it to show or hide its sort bar.
     */
    public interface GoodsListener {
        void currentShowGoods(Object bean);
    }

    @Override
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.recyclerViewonScrollStateChanged(recyclerView, newState);
    }


    @Override
    protected FenYeMapLoader2 getLoader() {
        // Returns the loader from the same getInstance call that onDestroy uses to release it, so
        // both act on whatever instance getInstance hands out for this context.
        return NewGoodsSortFenyeLoader.getInstance(getContext());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam loadParam) {
        // Each load param gets a new CouponModule, which supplies view types, holders and click
        // handling for the list.
        return new CouponModule(loadParam);
    }

    @Override
    public void loadDataOver(ArrayList arrayList) {
    }

    /**
     * Sort label that is only read in the click statistics string in onModuleItemClick;
     * GoodsSortFragment sets it from the chosen sort.
     */
    private String sort = "";

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Filter label that GoodsSortFragment builds from the chosen filters, e.g. "sale-city"; like
     * sort, it is only read for statistics.
     */
    private String filter = "";

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        // Releases the loader after the receiver is gone, acting on the instance getInstance
        // returns, which getLoader also hands to the list.
        NewGoodsSortFenyeLoader.getInstance(getContext()).release();

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the menu item with id base is handled; every other item returns false.
        if (item.getItemId() == R.id.base) {
            // A logged-in user goes to the IM conversation screen. Otherwise a toast asks them to
            // log in first, and the click is reported as not handled.
            if (UserManager.getInstance().isLogin()) {

                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return false;
    }

    public void onModuleItemClick(View view, Object o) {
        if (o instanceof GoodsBean) {
            GoodsBean goodsBean = (GoodsBean) o;
            // Records the click with a label that joins from_where, sort and filter. For example,
            // "main" + "num" + "-" + "sale-city" gives "mainnum-sale-city".
            DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_click_coupon_cur), goodsBean.getFrom_where() + sort + "-" + filter);
            // Coupon goods (cut_money > 0) send only the title, the goods JSON and its id. Goods
            // without a coupon take the else branch, which also passes the link, image, name,
            // money fields, and fixed istk and need_share values of "0".
            if (goodsBean.getCut_money() > 0) {
                // The umeng event is only sent once SoftwareData reports at least two user days.
                if (SoftwareData.getUserDays(getActivity()) >= 2) {
                    MobclickAgent.onEvent(getActivity(), getActivity().getString(R.string.statistics_click_coupon), goodsBean.getFrom_where());
                }
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.layout_taobaohtml_title));
                bundle.putString("goods", JSON.toJSONString(o));
                bundle.putString("goods_id", goodsBean.getGoods_id());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                // Goods from "main" also upload a user action. It is "rec_click" with the
                // recommendation request id when that id is present and non-empty, and otherwise
                // "click" with an empty id.
                if (goodsBean.getFrom_where().equals("main")) {
                    UserAction userAction=null;
                    if(goodsBean.getRec_requestid()!=null&&goodsBean.getRec_requestid().length()>0){
                        userAction= UploadManager.getInstance(getContext()).createUserAction(getContext(), goodsBean.getGoods_id(), "rec_click", goodsBean.getRec_requestid());
                    }else {
                        userAction= UploadManager.getInstance(getContext()).createUserAction(getContext(), goodsBean.getGoods_id(), "click", "");
                    }
                    UploadManager.getInstance(getContext()).upload(getContext(), userAction);
                }
            } else {
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("goods", JSON.toJSONString(o));
                bundle.putString("title", getActivity().getResources().getString(R.string.layout_taobaohtml_title));
                bundle.putString("url", goodsBean.getGoods_link());
                bundle.putString("goods_image", goodsBean.getGoods_image());
                bundle.putString("goods_id", goodsBean.getGoods_id());
                bundle.putString("goods_name", goodsBean.getGoods_name());
                // Numbers become strings by concatenation with "", so a rebate of 1.5 is passed as
                // "1.5" under the tkRate key.
                bundle.putString("tkRate", "" + goodsBean.getRebate_money());
                bundle.putString("share_money", "" + goodsBean.getShare_money());
                bundle.putString("from_where", goodsBean.getFrom_where());
                bundle.putString("coupons_money", "" + goodsBean.getCoupons_money());
                bundle.putString("zk_final_price", "" + goodsBean.getGoods_price());
                bundle.putString("istk", "0");
                bundle.putString("need_share", "0");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Row provider for the list: maps each item to a view type, builds the matching holder and
     * routes clicks back to the fragment.
     */
    public class CouponModule extends SimpleFenYeFragment3.BaseFenYeModule {
        @Override
        public RVModule.RVBaseViewHolder getBaseViewHolder(ViewGroup parent, Context c, int viewType) {

            // Delegates to getViewHolder so both entry points build the same holders.
            return getViewHolder(parent, c, viewType);
        }

        @Override
        public RVModule.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            View view;
            // View types are the class hash codes chosen by getItemType, so the two methods must
            // stay in step. A GoodsBean with no coupon arrives here with the TaoKeBean type.
            if (viewType == GoodsBean.class.hashCode()) {
                // The code_name resource picks the layout set. For any other value, the alternate
                // layout is used and its top line and shop-name block are hidden.
                if(GoodsFragment.this.getString(R.string.code_name).equals("baicai")){
                    view = LayoutInflater.
                            from(context).
                            inflate(R.layout.activity_goods_listitem, parent, false);
                }else {
                    view = LayoutInflater.
                            from(context).
                            inflate(R.layout.qq_goods_listitem, parent, false);
                    view.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
                    view.findViewById(R.id.layout_shop_name).setVisibility(View.GONE);
                }

            } else if (viewType == TaoKeBean.class.hashCode()) {
                if(GoodsFragment.this.getString(R.string.code_name).equals("baicai")){
                    view = LayoutInflater.
                            from(context).
                            inflate(R.layout.layout_search_recommend_listitem, parent, false);
                }else{
                    view = LayoutInflater.
                            from(context).
                            inflate(R.layout.qq_search_recommend_listitem, parent, false);
                    view.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
                    view.findViewById(R.id.layout_shop_name).setVisibility(View.GONE);
                }
            } else {
                // Any other view type gets no holder.
                return null;
            }

            RVModule.RVBaseViewHolder baseViewHolder = new RVModule.RVBaseViewHolder(view) {
                @Override
                public void onBindViewHolder(Object data) {
                    // The coupon check repeats getItemType's split. A coupon row fills the
                    // activity_classification ids, and any other GoodsBean fills the
                    // layout_search_recommend ids of the recommend layout. Data that is not a
                    // GoodsBean is left unfilled.
                    if (data instanceof GoodsBean) {
                        if (((GoodsBean) data).getCut_money() > 0) {
                            // The platform icon depends on whether shop_type equals the fixed
                            // string; any other value, including null, gets the _tb drawable.
                            if ("天猫".equals(((GoodsBean) data).getShop_type())) {
                                ((ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
                            } else {
                                ((ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
                            }

                            Glide.with(context).load(((GoodsBean) data).getGoods_image()).into(((ImageView)
                                    mView.findViewById(R.id.activity_classification_listitem_image)));
                            ((TextView) mView.findViewById(R.id.activity_classification_listitem_name)).setText(((GoodsBean) data).getGoods_name());
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setText(((GoodsBean) data).getCut_money() + "元券");
                            // The pattern drops trailing zeros and allows up to 11 fraction
                            // digits, e.g. 12.50 shows as "12.5" and 30.0 as "30".
                            DecimalFormat df = new DecimalFormat("###################.###########");
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText("" + df.format(((GoodsBean) data).getCoupons_money()));
                            ((TextView) mView.findViewById(R.id.text_coupons_num)).setText("月销" + ((GoodsBean) data).getGoods_insales());
                            TextView textView = (TextView) mView.findViewById(R.id.text_goods_price);
                            textView.setText("¥" + df.format(((GoodsBean) data).getGoods_price()));
                            // The original price is drawn struck through, next to the after-coupon
                            // price set above.
                            textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            // The coupon label starts from the denomination text. If that text
                            // contains the 减 character, everything from it onward is replaced by a
                            // fixed suffix, so "A减B" becomes "A" plus the suffix. The package-name
                            // check and the code_name check below each overwrite the label, and
                            // the code_name check runs last.
                            String conpourebate_text = ((GoodsBean) data).getCoupons_denomination();
                            if(conpourebate_text.contains("减")){
                                conpourebate_text=conpourebate_text.substring(0, conpourebate_text.indexOf("减"))+"全店通用";
                            }
                            if (context.getPackageName().equals("com.lf.fanli")) {
                                conpourebate_text = "收货返" + ((GoodsBean) data).getRebate_money() + "元";
                            }
                            if (GoodsFragment.this.getString(R.string.code_name).equals("qq")) {
                                conpourebate_text = "返" + ((GoodsBean) data).getRebate_money() + "元";
                            }

                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(conpourebate_text);
                            ((TextView) mView.findViewById(R.id.tx_shop_name)).setText(((GoodsBean) data).getShop_name());

                            // Each bind of a "main" item uploads a show event ("rec_show" when a
                            // request id is present), so rebinding the same row after scrolling
                            // uploads again.
                            if (((GoodsBean) data).getFrom_where().equals("main")) {
                                UserAction userAction=null;
                                if(((GoodsBean) data).getRec_requestid()!=null&&((GoodsBean) data).getRec_requestid().length()>0){
                                    userAction= UploadManager.getInstance(GoodsFragment.this.getContext()).createUserAction(GoodsFragment.this.getContext(), ((GoodsBean) data).getGoods_id(), "rec_show", ((GoodsBean) data).getRec_requestid());
                                }else {
                                    userAction= UploadManager.getInstance(GoodsFragment.this.getContext()).createUserAction(GoodsFragment.this.getContext(), ((GoodsBean) data).getGoods_id(), "show", "");
                                }
                                UploadManager.getInstance(GoodsFragment.this.getContext()).upload(GoodsFragment.this.getContext(), userAction);
                            }

                        } else {
                            // Recommend-layout fill: the raw price and rebate are printed by plain
                            // concatenation, without the DecimalFormat used for coupon rows.
                            Glide.with(context).load(((GoodsBean) data).getGoods_image()).into(((ImageView)
                                    mView.findViewById(R.id.layout_search_recommend_listitem_image)));
                            ((TextView) mView.findViewById(R.id.layout_search_recommend_listitem_name)).setText(((GoodsBean) data).getGoods_name());
                            ((TextView) mView.findViewById(R.id.layout_search_recommend_listitem_afterconpon)).setText(((GoodsBean) data).getGoods_price() + "");
                            ((TextView) mView.findViewById(R.id.layout_search_recommend_listitem_conpourebate)).setText(((GoodsBean) data).getRebate_money() + "元");
                            ((TextView) mView.findViewById(R.id.tx_shop_name)).setText(((GoodsBean) data).getShop_name());

                        }
                    }
                }
            };

            return baseViewHolder;
        }

        @Override
        public void onItemClick(View view, Object object) {
            // Clicks go to the fragment's onModuleItemClick, which ignores anything that is not a
            // GoodsBean.
            onModuleItemClick(view, object);
        }

        public CouponModule(LoadParam loadParams) {
            super(loadParams);
        }

        @Override
        public ArrayList getDatas() {
            return super.getDatas();
        }

        @Override
        public void setSpan(int span) {
            // The span argument is not used. The base gets half its current span by integer
            // division, e.g. 4 becomes 2 and 3 becomes 1.
            super.setSpan(getSpan() / 2);
        }

        // goods without a coupon are shown with the TaoKe layout
        @Override
        public int getItemType(Object o) {
            // Null items fall back to the base type, as do objects of any class other than the two
            // bean types.
            if (o == null) {
                return super.getItemType(o);
            }
            if (o instanceof GoodsBean) {
                if (((GoodsBean) o).getCut_money() > 0) {
                    return GoodsBean.class.hashCode();
                } else {
                    return TaoKeBean.class.hashCode();
                }
            } else if (o instanceof TaoKeBean) {
                return TaoKeBean.class.hashCode();
            } else {
                return super.getItemType(o);
            }
        }
    }
}
