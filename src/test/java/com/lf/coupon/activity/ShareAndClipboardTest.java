/*
 * Checks the goods share sheet and how the main screen reacts to text left on the clipboard. Goods
 * are read from the goods.json data file, with coupons_money worked out from price and cut_money.
 * shareSheet starts a share and waits for both the short-link and token broadcasts before handing
 * back the grid, whose tiles are clicked by position. For the clipboard cases, text is put on the
 * clipboard before MyMainActivity is built, and the test waits for the result dialog. Every test
 * starts only once Config has a value for tkl_app_mark.
 */
package com.lf.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lf.activity.view.tools.FindCouponBaseActivity;
import com.lf.controler.tools.Config;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShortUrlLoader;
import com.my.coupon.MyMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAndClipboardTest extends AppTest {
    /**
     * Config starts without loaded values, as ConfigTest shows, so each test waits until
     * tkl_app_mark has one.
     */
    @Before
    public void configLoaded() {
        StandIn.until(() -> Config.getConfig().getString("tkl_app_mark") != null);
    }

    /**
     * Finds the goods with the given id in goods.json and throws IllegalArgumentException with
     * that id when none matches.
     */
    private static GoodsBean goods(String id) throws Exception {
        String json = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/goods.json")), "UTF-8");
        for (GoodsBean goods : JSON.parseArray(json, GoodsBean.class)) {
            if (goods.getGoods_id().equals(id)) {
                // Multiplying by 100, rounding and dividing by 100.0 keeps two decimals: a price
                // of 24.9 less 5 gives 19.9 even if the subtraction leaves 19.899999….
                goods.setCoupons_money(Math.round((goods.getGoods_price() - goods.getCut_money()) * 100) / 100.0);
                return goods;
            }
        }
        throw new IllegalArgumentException(id);
    }

    private static ShareGridView shareSheet(FindCouponBaseActivity activity, GoodsBean goods) {
        Application app = RuntimeEnvironment.getApplication();
        // Both loaders report by broadcast; the sheet is handed back only after both answers
        // arrive, so the copy text can hold the short link and token.
        List<Intent> got = StandIn.record(app, ShortUrlLoader.getInstance(app).getAction(), TaoKouLingLoader.getInstance(app).getAction());
        activity.share(goods);
        StandIn.until(() -> got.size() == 2);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ShareGridView) popup.getContentView().findViewById(R.id.share_grid);
    }

    private static void tap(ShareGridView grid, int position) {
        // performItemClick needs the item view, so the adapter's view for that position is built
        // on the spot.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void copyTilePutsTheTextWithShortLinkAndToken() throws Exception {
        FindCouponBaseActivity activity = Robolectric.buildActivity(FindCouponBaseActivity.class).setup().get();
        ShareGridView grid = shareSheet(activity, goods("560000000009"));
        // Tile 4 copies the share text straight to the clipboard.
        tap(grid, 4);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.contains("【下单链接 】http://127.0.0.1:8090/s/"));
        // (?s) lets .* run across the newlines of the multi-line text; the token is eight letters
        // or digits between ￥ signs.
        assertTrue(text, text.matches("(?s).*￥[A-Za-z0-9]{8}￥.*"));
    }

    @Test
    public void aSecondGoodsIsSharedWithItsOwnTextAndLinkNotTheFirstOnes() throws Exception {
        FindCouponBaseActivity activity = Robolectric.buildActivity(FindCouponBaseActivity.class).setup().get();
        GoodsBean first = goods("560000000009");
        GoodsBean second = goods("560000000013");
        shareSheet(activity, first);
        // Dismissing the first sheet means the next getLatestPopupWindow is the second goods'
        // sheet.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // the second goods' short link and token are not back yet
        activity.share(second);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap((ShareGridView) popup.getContentView().findViewById(R.id.share_grid), 4);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.startsWith(second.getGoods_name() + "\n"));
        assertTrue(text, text.contains("share.html?goods_id=560000000013&"));
        // With the second answers still pending, the text falls back to the share.html link with
        // goods_id and holds neither the first goods' short link nor its token.
        assertFalse(text, text.contains("/s/") || text.contains("￥"));
    }

    @Test
    public void weChatCopyKeepsAPercentAndAPlusInTheGoodsName() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        FindCouponBaseActivity activity = Robolectric.buildActivity(FindCouponBaseActivity.class).setup().get();
        GoodsBean goods = goods("560000000009");
        // % and + are characters that URL encoding or decoding would change, so the dialog must
        // show exactly what getShareText returns.
        goods.setGoods_name("50%羊毛+羊绒 围巾");
        // With com.tencent.mm installed, tile 2 opens the copy-command dialog.
        tap(shareSheet(activity, goods), 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialog_copy_command_content)).getText().toString();
        assertEquals(activity.getShareText(goods), text);
        dialog.findViewById(R.id.dialog_copy_command_secondbtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageTileShowsTheGoodsWithItsTmallBadge() throws Exception {
        FindCouponBaseActivity activity = Robolectric.buildActivity(FindCouponBaseActivity.class).setup().get();
        GoodsBean goods = goods("560000000009");
        // Tile 5 starts CouponImageShareActivity; the image screen is then built from that same
        // intent.
        tap(shareSheet(activity, goods), 5);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponImageShareActivity.class.getName(), image.getComponent().getClassName());
        CouponImageShareActivity share = Robolectric.buildActivity(CouponImageShareActivity.class, image).setup().get();
        assertEquals(goods.getGoods_name(), ((TextView) share.findViewById(R.id.activity_classification_listitem_name)).getText().toString());
        ImageView badge = (ImageView) share.findViewById(R.id.activity_classification_listitem_name_platform);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge must come from the platform drawable, checked by the resource id it was
        // created from.
        assertEquals(R.drawable.activity_classification_listitem_name_platform, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    private static MyMainActivity startWithClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
        // The clipboard is filled before the activity is built, so it already holds the text when
        // the screen starts.
        return Robolectric.buildActivity(MyMainActivity.class).setup().get();
    }

    private static View resultDialog() {
        // Waits for a showing dialog that contains tv_name, the goods-result layout, and returns
        // its decor view so fields can be found by id.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_name) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void clipboardKeywordShowsTheFoundCountAndMoreOpensTheGoodsScreen() {
        MyMainActivity main = startWithClipboard("【蓝牙耳机】復·制这段描述，打开手机淘宝即可查看");
        View dialog = resultDialog();
        // The keyword between 【 and 】 is searched and the count shows in tv_goods; btn_more passes
        // that same keyword on as the word extra.
        assertEquals("共找到2件商品", ((TextView) dialog.findViewById(R.id.tv_goods)).getText().toString());
        dialog.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("蓝牙耳机", more.getStringExtra("word"));
    }

    @Test
    public void clipboardTaobaoLinkShowsThatGoods() throws Exception {
        MyMainActivity main = startWithClipboard("【好物】https://m.tb.cn/h.abc 点击链接，再选择浏览器打开；或复制这段描述后到手机淘宝");
        // The WebView is a private field of FindCouponBaseActivity, so reflection fetches it to
        // see which URL was loaded.
        Field field = FindCouponBaseActivity.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(main);
        // Only the https link is taken out of the clipboard text and loaded.
        assertEquals("https://m.tb.cn/h.abc", shadowOf(web).getLastLoadedUrl());
        // the short link redirects to the goods page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.taobao.com/item.htm?id=560000000011");
        View dialog = resultDialog();
        // The id in the redirected URL, 560000000011, picks the goods shown.
        assertEquals(goods("560000000011").getGoods_name(), ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void clipboardBareGoodsLinkShowsThatGoodsWithWhatBuyingSaves() throws Exception {
        startWithClipboard("https://item.taobao.com/item.htm?id=560000000019");
        View dialog = resultDialog();
        assertEquals(goods("560000000019").getGoods_name(), ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        // rebate 9.95 and coupon 5
        assertEquals("领券购买 省14.95元", ((TextView) dialog.findViewById(R.id.btn_coupon_buy)).getText().toString());
    }

    @Test
    public void theAppsOwnShareTextIsIgnored() {
        // The text carries the same labels the copy tile writes, and the screen must answer it
        // with neither a toast nor a dialog.
        startWithClipboard("夏季新款连衣裙 女装精选\n【券后价】19.9元\n【下单链接 】http://127.0.0.1:8090/s/abcdef");
        StandIn.settle(500);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inviteTextOpensBindingWhichBindsAndShowsTheReward() {
        StandIn.loginTaobao("tb_invite_text");
        // A code between two # signs is taken as the invite code and passed to
        // BindInviteCodeActivity.
        MyMainActivity main = startWithClipboard("好券商城送你现金红包，打开好券商城填写邀请码#FRIEND#即可领取");
        Intent bind = shadowOf(main).getNextStartedActivity();
        assertEquals(BindInviteCodeActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("FRIEND", bind.getStringExtra("invite_code"));
        // Building the binding screen from that intent binds the code without further input; the
        // reward dialog shows 5.0 and the account then holds FRIEND as its friend code.
        Robolectric.buildActivity(BindInviteCodeActivity.class, bind).setup();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_money) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("5.0", ((TextView) reward.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("FRIEND", CouponAccountManager.getInstance(main).getCouponUser().getFriend_code());

        // one '#' holds no code: no binding opens
        MyMainActivity other = startWithClipboard("好券商城送你现金红包，打开好券商城填写邀请码#FRIEND即可领取");
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void emptyInviteCodeShowsTheToast() {
        StandIn.loginTaobao("tb_invite_empty");
        // Opened with no intent, the field is cleared so commit sees an empty code.
        BindInviteCodeActivity activity = Robolectric.buildActivity(BindInviteCodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_bindinvitecode_number_tip)).setText("");
        activity.findViewById(R.id.tv_commit).performClick();
        assertEquals(activity.getString(R.string.invitate_code_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agentShareQrChannelOpensThePosterWithTheLinksCode() {
        StandIn.loginTaobao("tb_agent_share");
        MyAgentShareActivity activity = Robolectric.buildActivity(MyAgentShareActivity.class).setup().get();
        activity.findViewById(R.id.layout_hongbao).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ShareGridView grid = (ShareGridView) popup.getContentView().findViewById(R.id.share_grid);
        // layout_hongbao opens the share sheet, and the last tile, at count - 1, is the QR
        // channel.
        tap(grid, grid.getAdapter().getCount() - 1);
        Intent poster = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeShareActivity.class.getName(), poster.getComponent().getClassName());
        // The poster's shareUrl is the agent page with a user_id beginning with u.
        assertTrue(poster.getStringExtra("shareUrl").startsWith("http://127.0.0.1:8090/web/agent.html?user_id=u"));
        CodeShareActivity code = Robolectric.buildActivity(CodeShareActivity.class, poster).setup().get();
        ImageView qr = (ImageView) code.findViewById(R.id.image_qr_code);
        assertNotNull(qr.getDrawable());
        // A bitmap wider than zero shows a QR image was actually rendered into the view.
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
    }
}
