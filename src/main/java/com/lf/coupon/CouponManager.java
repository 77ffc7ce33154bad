/*
 * Sends the user to a goods detail page, either through the trade SDK's native page or through
 * AliSdkWebViewProxyActivity with extras built from a GoodsBean. The route is held in the static
 * openType, which both setOpenType and openDetailActivity adjust from the "detail_jump" config
 * value. In openDetailActivity, "1" forces web, "2" forces native, and any other value keeps the
 * stored choice.
 */
package com.lf.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWChannel;
import com.lf.controler.tools.Config;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.tools.datacollect.DataCollect;

import java.util.HashMap;

public class CouponManager {
    public static int detailWebLoadTime = 5000;

    public final static int OPEN_TYPE_WEB = 1;
    public final static int OPEN_TYPE_NATIVE = 2;
    /**
     * Shared static state that starts as web; openDetailActivity may overwrite it, and the new
     * value persists for later calls.
     */
    private static int openType = OPEN_TYPE_WEB;

    public static int getOpenType() {
        return openType;
    }

    /**
     * The argument only takes effect when detail_jump is "0", which is also the default when the
     * key is unset. "1" forces web, and any other value, such as "2" or "x", forces native.
     */
    public static void setOpenType(int openType) {
        if (Config.getConfig().getString("detail_jump", "0").equals("0")) {
            CouponManager.openType = openType;
        } else if (Config.getConfig().getString("detail_jump", "0").equals("1")) {
            CouponManager.openType = OPEN_TYPE_WEB;
        } else {
            CouponManager.openType = OPEN_TYPE_NATIVE;
        }
    }

    /**
     * At most one page is chosen: promote_links wins when non-null, otherwise goodsId is used;
     * when both are null the page stays null and is still passed to show.
     */
    public static void openTBNativeDetail(Activity context, String promote_links, String goodsId) {
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(context.getString(R.string.ali_pid_tb), "", null);
        AlibcTradeSDK.setForceH5(true);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        AlibcBasePage page = null;

        if (promote_links != null) {
            page = new AlibcPage(promote_links);
        } else if (goodsId != null) {
            page = new AlibcDetailPage(goodsId);
        }


        HashMap<String, String> exParams = new HashMap<>();
        exParams.put("bc_id", "123asd");
        Log.i("ccc", "image_go_to_tb  AlibcTrade show " + promote_links);
        // The statistics event is recorded before show, so it is counted whatever the outcome of
        // the trade call.
        DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_detail_open_tb_native), "native");
        // Both callbacks are empty, so no result reaches the caller.
        AlibcTrade.show(context, page, alibcShowParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });


    }

    /**
     * goodsBean must be non-null, since it is dereferenced for logging, and context must be an
     * Activity when the native route is taken, because of the cast there.
     */
    public static void openDetailActivity(Context context, GoodsBean goodsBean, boolean showDetail) {
        Log.i("ccc", "openDetailActivity   " + openType);
        Log.i("ccc", "goodsBean   " + goodsBean.getPromote_links());
        Log.i("ccc", "goodsBean   " + goodsBean.getGoods_link());

        // Example: with detail_jump "2", openType becomes native for this call and stays native
        // for later calls; with "0" it keeps whatever setOpenType last stored.
        if (Config.getConfig().getString("detail_jump", "0").equals("1")) {
            openType = OPEN_TYPE_WEB;
        } else if (Config.getConfig().getString("detail_jump", "0").equals("2")) {
            openType = OPEN_TYPE_NATIVE;
        }

        if (openType == OPEN_TYPE_NATIVE) {
            // Example: cut_money 3 opens the promote link, while cut_money 0 opens a detail page
            // by goods_id.
            if (goodsBean.getCut_money() > 0) {
                openTBNativeDetail((Activity) context, goodsBean.getPromote_links(), null);
            } else {
                openTBNativeDetail((Activity) context, null, goodsBean.getGoods_id());
            }

        } else {
            Intent intent = new Intent(context, AliSdkWebViewProxyActivity.class);
            Bundle bundle = new Bundle();
            // When cut_money is positive, the whole bean is passed as JSON under "goods", plus
            // "show_detail" "need" if requested; otherwise each field is passed as its own string.
            if (goodsBean.getCut_money() > 0) {
                bundle.putString("title", "商品详情");
                bundle.putString("url", goodsBean.getGoods_link());
                bundle.putString("goods", JSON.toJSONString(goodsBean));
                if (showDetail) {
                    bundle.putString("show_detail", "need");
                }
            } else {
                bundle.putString("title", YWChannel.getResources().getString(R.string.layout_taobaohtml_title));
                bundle.putString("url", goodsBean.getGoods_link());
                bundle.putString("goods_image", goodsBean.getGoods_image());
                bundle.putString("goods_id", goodsBean.getGoods_id());
                bundle.putString("goods_link", goodsBean.getGoods_link());
                bundle.putString("goods_name", goodsBean.getGoods_name());
                // Numeric fields become text by concatenation with "". Note the key names here:
                // rebate_money is sent as "tkRate" and goods_price as "zk_final_price".
                bundle.putString("tkRate", "" + goodsBean.getRebate_money());
                bundle.putString("share_money", "" + goodsBean.getShare_money());
                bundle.putString("from_where", goodsBean.getFrom_where());
                bundle.putString("coupons_money", "" + goodsBean.getCoupons_money());
                bundle.putString("zk_final_price", "" + goodsBean.getGoods_price());
                bundle.putString("istk", "0");
                bundle.putString("need_share", "0");
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Same as the three-argument form with showDetail false, so "show_detail" is never added.
     */
    public static void openDetailActivity(Context context, GoodsBean goodsBean) {
        openDetailActivity(context, goodsBean, false);
    }


}
