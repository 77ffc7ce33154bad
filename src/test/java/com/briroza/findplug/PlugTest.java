package com.briroza.findplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lf.coupon.R;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.AutoSearchHistoryActivity;
import com.lf.coupon.activity.FindCouponGuideActivity;
import com.lf.coupon.activity.FunctionSettingActivity;
import com.lf.coupon.activity.PremissionSettingActivity;
import com.lf.coupon.consts.AutoFindHistoryDButil;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
import com.lf.view.tools.imagecache.MyImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlugTest extends AppTest {
    @After
    public void removeOverlay() {
        TopLeftView.getInstance(RuntimeEnvironment.getApplication()).relase();
    }

    @Test
    public void autoModeWithThePermissionsShowsAndRemovesTheFloatingView() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/com.briroza.findplug.tool.CouponNotificationService");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                pkg + "/com.briroza.findplug.tool.CouponPlugService");
        ShadowSettings.setCanDrawOverlays(true);
        FunctionSettingActivity activity = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        SwitchCompat auto = (SwitchCompat) activity.findViewById(R.id.sc_auto);
        auto.performClick();
        assertTrue(auto.isChecked());
        assertTrue(TopLeftView.getInstance(app).isShowing());
        auto.performClick();
        assertFalse(auto.isChecked());
        assertFalse(TopLeftView.getInstance(app).isShowing());
    }

    @Test
    public void autoModeWithoutThePermissionsOpensThePermissionScreen() {
        FunctionSettingActivity activity = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        SwitchCompat auto = (SwitchCompat) activity.findViewById(R.id.sc_auto);
        auto.performClick();
        assertFalse(auto.isChecked());
        assertFalse(TopLeftView.getInstance(activity).isShowing());
        assertEquals(PremissionSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String find(String goodsId, String name) {
        JSONObject json = new JSONObject();
        json.put("goods_id", goodsId);
        json.put("goods_name", name);
        json.put("goods_link", "https://item.taobao.com/item.htm?id=" + goodsId);
        json.put("cut_money", 5);
        json.put("word", name);
        json.put("from_where", "auto_find");
        json.put("search_tkl", "tkl");
        return json.toJSONString();
    }

    @Test
    public void historyListsFindsNewestFirstAndARowOpensTheGoods() {
        AutoFindHistoryDButil db = new AutoFindHistoryDButil();
        db.initDB(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        db.insertDB(find("560000000001", "older find"), 1);
        db.insertDB(find("560000000006", "newer find"), 1);
        db.closeDB();
        AutoSearchHistoryActivity activity = Robolectric.buildActivity(AutoSearchHistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("newer find", ((TextView) row.findViewById(R.id.dialog_clipboard_search_name)).getText().toString());
        row.findViewById(R.id.layout_main).performClick();
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(AliSdkWebViewProxyActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("https://item.taobao.com/item.htm?id=560000000006", goods.getStringExtra("url"));
    }

    @Test
    public void resultPopupShowsTheGoodsAndItsShareCopiesTheToken() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class);
        intent.putExtra("goods", "{\"goods_id\":\"560000000007\",\"goods_name\":\"经典T恤\",\"goods_image\":\"\","
                + "\"goods_link\":\"https://item.taobao.com/item.htm?id=560000000007\",\"promote_links\":\"https://uland.taobao.com/coupon/edetail?itemId=560000000007\","
                + "\"cut_money\":3,\"coupons_denomination\":\"满12减3\",\"rebate_money\":1.5,\"goods_price\":19.9,\"coupons_money\":16.9,\"from_where\":\"auto_find\"}");
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        assertEquals("经典T恤", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        activity.findViewById(R.id.btn_share).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        StandIn.until(() -> clipboard.hasPrimaryClip());
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.contains("经典T恤") && text.matches("(?s).*￥[A-Za-z0-9]{8}￥.*"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goodsIdBehindALinkIsBroadcast() throws Exception {
        List<Intent> got = StandIn.record(RuntimeEnvironment.getApplication(), "com.briroza.findcoupon.id.get");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetGoodsIdActivity.class);
        intent.putExtra("goods_link", "https://m.tb.cn/h.xyz");
        GetGoodsIdActivity activity = Robolectric.buildActivity(GetGoodsIdActivity.class, intent).setup().get();
        Field field = GetGoodsIdActivity.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(activity);
        assertEquals("https://m.tb.cn/h.xyz", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.taobao.com/item.htm?id=560000000003");
        assertEquals("560000000003", StandIn.next(got, 0).getStringExtra("goods_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideShowsItsFirstImageAndClosesOnTap() {
        FindCouponGuideActivity guide = Robolectric.buildActivity(FindCouponGuideActivity.class).setup().get();
        MyImageView image = (MyImageView) guide.findViewById(R.id.image_guide);
        assertNotNull(image.getDrawable());
        guide.findViewById(R.id.layout_bg).performClick();
        assertTrue(guide.isFinishing());
    }
}
