/*
 * Drives the goods detail, in-app Taobao web page, generic web page, free-buy and login deep-link
 * screens through Robolectric and checks what each shows, starts or stores. Screens are built with
 * buildActivity(...).setup(), so every test begins at a resumed activity. Asynchronous work is
 * awaited with StandIn.until, and started screens are read from the shadow activity's next started
 * intent. Several tests first log a Taobao user in with StandIn.loginTaobao. Some reach private
 * callbacks or the bridge object by reflection, or fire WebView callbacks by hand through the
 * shadow, to enter paths a real page or SDK would otherwise trigger.
 */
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
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.lf.tools.share.ShareGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailAndWebTest extends AppTest {
    /**
     * Builds an intent carrying only the goods_id extra; the test that needs a fallback link adds
     * a serialized GoodsBean under "goods" itself.
     */
    private static Intent detail(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class);
        intent.putExtra("goods_id", goodsId);
        return intent;
    }

    @Test
    public void detailByIdShowsGoodsDetailAndRecommendationsAndBuyOpensTheGoodsPage() {
        // setup() runs create, start and resume, so the detail load has already begun when the
        // views are read.
        CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, detail("560000000006")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The wait on the adapter being non-null is what lets the row count below be read;
        // asserting straight after setup could find no adapter yet.
        StandIn.until(() -> list.getAdapter() != null);
        // info, coupon, props, shop, recommend row, title, two detail images
        assertEquals(8, list.getAdapter().getItemCount());
        Button buy = (Button) activity.findViewById(R.id.btn_coupon_buy);
        // this build's buttons: coupon buy, and Taobao's own app for the coupon
        assertEquals("领券购买", buy.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coordinator_layout).getVisibility());
        Button taobao = (Button) activity.findViewById(R.id.btn_share);
        assertEquals("去淘宝购买", taobao.getText().toString());
        // This button starts an intent aimed at the com.taobao.taobao package rather than an
        // in-app screen; getNextStartedActivity consumes it, so the buy click below reads its own
        // intent.
        taobao.performClick();
        assertEquals("com.taobao.taobao", shadowOf(activity).getNextStartedActivity().getPackage());

        // Buy opens the in-app web proxy on the goods page URL built from the goods_id given, here
        // 560000000006.
        buy.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AliSdkWebViewProxyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://item.taobao.com/item.htm?id=560000000006", page.getStringExtra("url"));
    }

    @Test
    public void detailOfAGoodsThatIsNotFoundSaysSoAndCloses() {
        // This id is one the detail lookup does not find: the activity shows the not-found toast
        // and finishes itself, which the wait on isFinishing picks up.
        CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, detail("569999999999")).setup().get();
        StandIn.until(activity::isFinishing);
        assertEquals("没有找到该商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDetailFallsBackToTheGoodsPage() {
        // Only goods_id is looked up; the page opened after the failure is expected to carry the
        // goods_link given here through the "goods" extra.
        GoodsBean goods = new GoodsBean();
        goods.setGoods_id("404");
        goods.setGoods_link("https://item.taobao.com/item.htm?id=404");
        Intent intent = detail("404");
        intent.putExtra("goods", JSON.toJSONString(goods));
        CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        // A failed detail finishes this activity and starts the web proxy in its place.
        StandIn.until(activity::isFinishing);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AliSdkWebViewProxyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://item.taobao.com/item.htm?id=404", page.getStringExtra("url"));
    }

    /**
     * Opens the web proxy resumed on the given URL with a fixed title.
     */
    private static AliSdkWebViewProxyActivity taobaoPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliSdkWebViewProxyActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "淘宝");
        return Robolectric.buildActivity(AliSdkWebViewProxyActivity.class, intent).setup().get();
    }

    /**
     * The WebView has no layout id of its own; it is the first child of the content container, so
     * it is found by position.
     */
    private static WebView web(AliSdkWebViewProxyActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.activity_taobaohtml_content)).getChildAt(0);
    }

    @Test
    public void goodsPageSharesToWeChatAGoodsWithALongIdAndAPercentInItsName() {
        // A Taobao user is logged in and the package com.tencent.mm is installed in the shadow
        // package manager, so the share flow has that package to hand off to.
        StandIn.loginTaobao("tb_wx_share");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Intent intent = new Intent(app, AliSdkWebViewProxyActivity.class);
        intent.putExtra("title", "商品详情");
        intent.putExtra("url", "https://item.taobao.com/item.htm?id=600000000001");
        // goods_id is 600000000001, larger than the int maximum 2147483647, and the name holds %
        // and +; both must reach the share text unchanged.
        intent.putExtra("goods", "{\"goods_id\":600000000001,\"goods_name\":\"50%羊毛+羊绒 围巾\",\"cut_money\":5,"
                + "\"coupons_money\":45.5,\"share_money\":1.2,\"goods_link\":\"https://item.taobao.com/item.htm?id=600000000001\"}");
        AliSdkWebViewProxyActivity activity = Robolectric.buildActivity(AliSdkWebViewProxyActivity.class, intent).setup().get();
        // The rebate-share view opens the share sheet as a popup window, found through the
        // application's shadow.
        activity.findViewById(R.id.tv_share_rebate).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ShareGridView grid = (ShareGridView) popup.getContentView().findViewById(R.id.share_grid);
        // performItemClick needs an item view, so the adapter's view for position 2 is built and
        // passed; this tile leads to the copy-command dialog.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialog_copy_command_content)).getText().toString();
        // The text starts with the name, then cut_money 5 on the coupon line and coupons_money
        // 45.5 as the after-coupon price, so the JSON values are used as given.
        assertTrue(text, text.startsWith("50%羊毛+羊绒 围巾\n【优惠券】5元\n【券后价】45.5元"));
        // The & right after the twelve digits shows the whole id was written and more parameters
        // follow.
        assertTrue(text, text.contains("goods_id=600000000001&"));
        // The dialog's second button puts that same text on the clipboard and then starts
        // com.tencent.mm.
        dialog.findViewById(R.id.dialog_copy_command_secondbtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void orderDetailPageAppliesForTheRebate() {
        StandIn.loginTaobao("tb_order_page");
        // An order-detail page URL with a bizOrderId parameter.
        String url = "http://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=1000000003";
        AliSdkWebViewProxyActivity activity = taobaoPage(url);
        WebView web = web(activity);
        web.loadUrl(url);
        // The shadow WebView does not run the page, so onPageFinished is called by hand; the
        // get-rebate view is checked only after this callback.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        View rebate = activity.findViewById(R.id.activity_taobaohtml_get_rebate);
        assertEquals(View.VISIBLE, rebate.getVisibility());
        rebate.performClick();
        // The claim is answered asynchronously, so the test waits for the success toast instead of
        // asserting at once.
        StandIn.until(() -> "返利领取成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tradeSuccessReportsTheOrdersForTheUser() throws Exception {
        StandIn.loginTaobao("tb_trade_page");
        AliSdkWebViewProxyActivity activity = taobaoPage("https://item.taobao.com/item.htm?id=560000000004");
        // The trade callback is private, so reflection fetches it and onTradeSuccess is called
        // directly, as the trade SDK would call it after payment, with two paid order numbers.
        Field field = AliSdkWebViewProxyActivity.class.getDeclaredField("mAlibcTradeCallback");
        field.setAccessible(true);
        TradeResult result = new TradeResult();
        result.payResult.paySuccessOrders.add("7770001");
        result.payResult.paySuccessOrders.add("7770002");
        ((AlibcTradeCallback) field.get(activity)).onTradeSuccess(result);

        // Rebate records are read through the shared loader, keyed by a LoadParam holding the
        // logged-in user's id.
        RebateRecordFenYeLoader records = RebateRecordFenYeLoader.getInstance(activity);
        LoadParam param = new LoadParam();
        param.addParams("user_id", CouponAccountManager.getInstance(activity).getCouponUser().getUser_id());
        // Whenever the loader is not in Loading and does not yet hold two records, a refresh is
        // requested; the wait ends only once both reported orders are listed.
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
        // Accepts either reported number, 7770001 or 7770002, by their shared prefix.
        assertTrue(first.getOrder_num().startsWith("777000"));
    }

    @Test
    public void webPageBridgeCopiesToTheClipboardAndBroadcastsWithinTheApp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity2.class);
        intent.putExtra("title", "规则");
        intent.putExtra("showUri", "http://127.0.0.1:8090/web/share_rule.html");
        WebActivity2 activity = Robolectric.buildActivity(WebActivity2.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The bridge is registered on the WebView under "myObject"; its class is known here only
        // as Object, so its methods are looked up by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("myObject");
        Method copy = bridge.getClass().getMethod("copy", String.class);
        copy.invoke(bridge, "copied text");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is read only after it holds a clip, since copy need not have written it by
        // the time invoke returns.
        StandIn.until(() -> clipboard.hasPrimaryClip());
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        List<Intent> got = StandIn.record(activity, "page_event");
        // execSendBroadCast takes an action and a "key:value" string: "id:7" must arrive as the
        // extra id with value "7".
        bridge.getClass().getMethod("execSendBroadCast", String.class, String.class).invoke(bridge, "page_event", "id:7");
        Intent sent = StandIn.next(got, 0);
        // The broadcast is limited to the app's own package.
        assertEquals(activity.getPackageName(), sent.getPackage());
        assertEquals("7", sent.getStringExtra("id"));
    }

    @Test
    public void freeBuyAsksLoggedOutUsersToLogIn() {
        // With no user logged in, opening free buy from the my-tab row shows the login dialog
        // instead of moving on.
        Robolectric.buildActivity(FreeBuyActivity.class, StandIn.myTabRow(R.id.row_free_buy)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialog_account_logout_login) != null);
    }

    /** Free buy as the "my" tab opens it: the free page it goes on to. */
    private static String freeBuyPage() {
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // it after the wait.
        FreeBuyActivity activity = Robolectric.buildActivity(FreeBuyActivity.class, StandIn.myTabRow(R.id.row_free_buy)).setup().get();
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaobaoWebActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("showUri");
    }

    @Test
    public void freeBuyReopenedAfterAClaimKnowsTheUserHasRecords() {
        StandIn.loginTaobao("tb_free_buy");
        // Before any claim, this user's free page is opened with status=true.
        assertTrue(freeBuyPage().startsWith("http://127.0.0.1:8090/web/free_buy.html?status=true&imei="));
        // Claiming a rebate for order 1000000005 from the apply screen gives the same user a
        // record.
        ApplyRebateActivity apply = Robolectric.buildActivity(ApplyRebateActivity.class, StandIn.myTabRow(R.id.row_apply_rebate)).setup().get();
        ((EditText) apply.findViewById(R.id.activity_applyrebate_editorder)).setText("1000000005");
        apply.findViewById(R.id.activity_applyrebate_submit).performClick();
        View success = apply.findViewById(R.id.layout_activity_applyrebate_success);
        // The free page is reopened only after the success panel shows, so the claim has been
        // accepted first.
        StandIn.until(() -> success.getVisibility() == View.VISIBLE);
        // After the accepted claim the same user gets status=false, so the flag follows whether
        // the user already has records.
        assertTrue(freeBuyPage().startsWith("http://127.0.0.1:8090/web/free_buy.html?status=false&imei="));
    }

    @Test
    public void couponLoginDeepLinkLogsInAndCloses() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("my://www.maker.example/mall/coupon_login"));
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the link through the package manager first proves the manifest routes it to
        // CouponLoginActivity.
        assertEquals(CouponLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        CouponLoginActivity activity = Robolectric.buildActivity(CouponLoginActivity.class, link).setup().get();
        // A fresh login stores the account and finishes the activity; the user id is then
        // non-empty.
        StandIn.until(activity::isFinishing);
        assertTrue(CouponAccountManager.getInstance(app).isLogin());
        assertFalse(CouponAccountManager.getInstance(app).getCouponUser().getUser_id().isEmpty());

        // signed in already: the link closes at once and leaves nothing registered
        ActivityController<CouponLoginActivity> again = Robolectric.buildActivity(CouponLoginActivity.class, link).setup();
        assertTrue(again.get().isFinishing());
        // Destroying first means the registers check sees the activity after onDestroy.
        again.destroy();
        assertFalse(StandIn.registers(again.get()));
    }
}
