package com.lf.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailAndWebTest extends AppTest {
    private static Intent detail(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class);
        intent.putExtra("goods_id", goodsId);
        return intent;
    }

    @Test
    public void detailByIdShowsGoodsDetailAndRecommendationsAndBuyOpensTheGoodsPage() {
        CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, detail("560000000006")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        StandIn.until(() -> list.getAdapter() != null);
        // info, coupon, props, shop, recommend row, title, two detail images
        assertEquals(8, list.getAdapter().getItemCount());
        Button buy = (Button) activity.findViewById(R.id.btn_coupon_buy);
        assertEquals("领20元券购买", buy.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coordinator_layout).getVisibility());

        buy.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AliSdkWebViewProxyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://item.taobao.com/item.htm?id=560000000006", page.getStringExtra("url"));
    }

    @Test
    public void failedDetailFallsBackToTheGoodsPage() {
        GoodsBean goods = new GoodsBean();
        goods.setGoods_id("404");
        goods.setGoods_link("https://item.taobao.com/item.htm?id=404");
        Intent intent = detail("404");
        intent.putExtra("goods", JSON.toJSONString(goods));
        CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        StandIn.until(activity::isFinishing);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AliSdkWebViewProxyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://item.taobao.com/item.htm?id=404", page.getStringExtra("url"));
    }

    private static AliSdkWebViewProxyActivity taobaoPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliSdkWebViewProxyActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "淘宝");
        return Robolectric.buildActivity(AliSdkWebViewProxyActivity.class, intent).setup().get();
    }

    private static WebView web(AliSdkWebViewProxyActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.activity_taobaohtml_content)).getChildAt(0);
    }

    @Test
    public void orderDetailPageAppliesForTheRebate() {
        StandIn.loginTaobao("tb_order_page");
        String url = "http://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=1000000003";
        AliSdkWebViewProxyActivity activity = taobaoPage(url);
        WebView web = web(activity);
        web.loadUrl(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        View rebate = activity.findViewById(R.id.activity_taobaohtml_get_rebate);
        assertEquals(View.VISIBLE, rebate.getVisibility());
        rebate.performClick();
        StandIn.until(() -> "返利领取成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tradeSuccessReportsTheOrdersForTheUser() throws Exception {
        StandIn.loginTaobao("tb_trade_page");
        AliSdkWebViewProxyActivity activity = taobaoPage("https://item.taobao.com/item.htm?id=560000000004");
        Field field = AliSdkWebViewProxyActivity.class.getDeclaredField("mAlibcTradeCallback");
        field.setAccessible(true);
        TradeResult result = new TradeResult();
        result.payResult.paySuccessOrders.add("7770001");
        result.payResult.paySuccessOrders.add("7770002");
        ((AlibcTradeCallback) field.get(activity)).onTradeSuccess(result);

        RebateRecordFenYeLoader records = RebateRecordFenYeLoader.getInstance(activity);
        LoadParam param = new LoadParam();
        param.addParams("user_id", CouponAccountManager.getInstance(activity).getCouponUser().getUser_id());
        StandIn.until(() -> {
            if (records.getLoadingStatus(param) != com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus.Loading) {
                if (records.get(param).size() == 2) {
                    return true;
                }
                records.refreshResource(param);
            }
            return false;
        });
        RebateRecord first = records.get(param).get(0);
        assertTrue(first.getOrder_num().startsWith("777000"));
    }

    @Test
    public void webPageBridgeCopiesToTheClipboard() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity2.class);
        intent.putExtra("title", "规则");
        intent.putExtra("showUri", "http://127.0.0.1:8090/web/share_rule.html");
        WebActivity2 activity = Robolectric.buildActivity(WebActivity2.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_webview);
        Object bridge = shadowOf(web).getJavascriptInterface("myObject");
        Method copy = bridge.getClass().getMethod("copy", String.class);
        copy.invoke(bridge, "copied text");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        StandIn.until(() -> clipboard.hasPrimaryClip());
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void freeBuyAsksLoggedOutUsersToLogIn() {
        Robolectric.buildActivity(FreeBuyActivity.class, StandIn.myTabRow(R.id.row_free_buy)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialog_account_logout_login) != null);
    }

    /** Free buy as the "my" tab opens it: the free page it goes on to. */
    private static String freeBuyPage() {
        FreeBuyActivity activity = Robolectric.buildActivity(FreeBuyActivity.class, StandIn.myTabRow(R.id.row_free_buy)).setup().get();
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaobaoWebActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("showUri");
    }

    @Test
    public void freeBuyReopenedAfterAClaimKnowsTheUserHasRecords() {
        StandIn.loginTaobao("tb_free_buy");
        assertTrue(freeBuyPage().startsWith("http://127.0.0.1:8090/web/free_buy.html?status=true&imei="));
        ApplyRebateActivity apply = Robolectric.buildActivity(ApplyRebateActivity.class, StandIn.myTabRow(R.id.row_apply_rebate)).setup().get();
        ((EditText) apply.findViewById(R.id.activity_applyrebate_editorder)).setText("1000000005");
        apply.findViewById(R.id.activity_applyrebate_submit).performClick();
        View success = apply.findViewById(R.id.layout_activity_applyrebate_success);
        StandIn.until(() -> success.getVisibility() == View.VISIBLE);
        assertTrue(freeBuyPage().startsWith("http://127.0.0.1:8090/web/free_buy.html?status=false&imei="));
    }

    @Test
    public void couponLoginDeepLinkLogsInAndCloses() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("my://www.maker.example/mall/coupon_login"));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CouponLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        CouponLoginActivity activity = Robolectric.buildActivity(CouponLoginActivity.class, link).setup().get();
        StandIn.until(activity::isFinishing);
        assertTrue(CouponAccountManager.getInstance(app).isLogin());
        assertFalse(CouponAccountManager.getInstance(app).getCouponUser().getUser_id().isEmpty());
    }
}
