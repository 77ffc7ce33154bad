/*
 * End-to-end Robolectric tests of CouponPlugService. Each test grants the three permissions,
 * connects the service, and then plays a copy in another app through accessibility events and the
 * clipboard. copyInAnotherApp walks the whole path: the clip starts GetGoodsIdActivity with the
 * link, its WebView redirect produces the goods id broadcast, and what opens afterwards depends on
 * the mode. Auto mode opens nothing and counts finds on the floating view, while self mode opens
 * the coupon popup or, with its switch, the Taobao jump.
 */
package com.briroza.findplug.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.findplug.CouponActivity;
import com.briroza.findplug.GetGoodsIdActivity;
import com.briroza.findplug.JumpTKActivity;
import com.briroza.findplug.TopLeftView;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.R;
import com.lf.coupon.activity.AutoSearchHistoryActivity;
import com.lf.coupon.activity.FunctionSettingActivity;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

/** The coupon finder's engine as the system runs it: a goods link copied in another app. */
@RunWith(RobolectricTestRunner.class)
public class CouponPlugServiceTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CouponPlugService> engine;

    @Before
    public void permissionsGrantedAndEngineConnected() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + CouponNotificationService.class.getName());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + CouponPlugService.class.getName());
        ShadowSettings.setCanDrawOverlays(true);
        // create() doesn't connect an accessibility service, so onServiceConnected is called by
        // hand, as the system does after binding.
        engine = Robolectric.buildService(CouponPlugService.class).create();
        engine.get().onServiceConnected();
    }

    @After
    public void stop() {
        // Destroying the service and releasing the floating view keep one test's window and count
        // out of the next test.
        engine.destroy();
        TopLeftView.getInstance(app).relase();
    }

    /** The finder settings as the "my" tab opens them. */
    private static FunctionSettingActivity settings() {
        // Checks that the my-tab row really targets the settings screen, then builds the screen
        // from that same intent.
        Intent intent = StandIn.myTabRow(R.id.row_find_setting);
        assertEquals(FunctionSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FunctionSettingActivity.class, intent).setup().get();
    }

    /** Copies the goods' link in another app and follows its redirect in GetGoodsIdActivity; answers what opens next. */
    private Intent copyInAnotherApp(String goodsId) throws Exception {
        // A window change reported from another package tells the engine which app is in front.
        // The third test shows that copies made while this app is in front are ignored.
        AccessibilityEvent front = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        front.setPackageName("com.other.notes");
        engine.get().onAccessibilityEvent(front);
        String link = "https://m.tb.cn/h." + goodsId;
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is surrounded by ordinary text, so the engine has to find it inside the copied
        // string rather than take the whole clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "看看这个 " + link + " 不错"));
        // Setting the clip alone starts GetGoodsIdActivity, and its goods_link must be exactly the
        // link without the surrounding text.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GetGoodsIdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(link, open.getStringExtra("goods_link"));

        // mLoader is private, so reflection reads it to get its action. StandIn.record collects
        // intents for the goods-id action and that action.
        Field loader = CouponPlugService.class.getDeclaredField("mLoader");
        loader.setAccessible(true);
        List<Intent> got = StandIn.record(app, "com.briroza.findcoupon.id.get", ((NetLoader) loader.get(engine.get())).getAction());
        // Built from the intent the engine started, so the activity sees the same goods_link.
        GetGoodsIdActivity activity = Robolectric.buildActivity(GetGoodsIdActivity.class, open).setup().get();
        Field field = GetGoodsIdActivity.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        // mWebView is private too. Its client is called directly instead of loading real pages.
        WebView web = (WebView) field.get(activity);
        // a mail link on the way carries no id
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:shop@example.com"));
        // The goods id is taken from a Taobao detail URL's id parameter. The return value isn't
        // checked here, only the broadcast it causes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.m.taobao.com/awp/core/detail.htm?id=" + goodsId);
        // The first recorded intent must carry the id exactly as it appeared in the URL.
        assertEquals(goodsId, StandIn.next(got, 0).getStringExtra("goods_id"));
        // An intent for the loader's action must also arrive before the main looper is drained.
        StandIn.next(got, 1);
        // Running the queued main-thread work lets the engine act on the result before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null means nothing opened, which is what auto mode expects.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Finds the floating view among the windows added to WindowManager by looking for its count
     * badge, and fails the test if no such window is attached.
     */
    private static View floatingView() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.top_left_count) != null) {
                return view;
            }
        }
        throw new AssertionError("no floating view");
    }

    @Test
    public void autoModeRecordsTheFindAndCountsItOnTheFloatingView() throws Exception {
        // Auto mode is switched on first; it can only turn on because @Before granted the
        // permissions.
        settings().findViewById(R.id.sc_auto).performClick();
        // In auto mode a find opens no screen.
        assertNull(copyInAnotherApp("560000000003"));
        TextView badge = (TextView) floatingView().findViewById(R.id.top_left_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // After one find the badge is visible and reads 1.
        assertEquals("1", badge.getText().toString());

        // A second copy still opens nothing. After both copies, the history below must list
        // exactly one row.
        assertNull(copyInAnotherApp("569999999999"));
        // Tapping the floating view opens the history screen, and the test builds it from that
        // intent.
        floatingView().performClick();
        Intent history = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AutoSearchHistoryActivity.class, history).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row's name view shows the found goods' name.
        assertEquals("大容量T恤 女装精选", ((TextView) row.findViewById(R.id.dialog_clipboard_search_name)).getText().toString());
    }

    @Test
    public void selfModeOpensThePopupOrJumpsToTaobaoWithItsSwitch() throws Exception {
        FunctionSettingActivity settings = settings();
        // Self mode without its switch shows CouponActivity as a popup for the find.
        settings.findViewById(R.id.sc_self).performClick();
        Intent popup = copyInAnotherApp("560000000009");
        assertEquals(CouponActivity.class.getName(), popup.getComponent().getClassName());
        // The popup receives the goods as a JSON string in the goods extra.
        assertEquals("进口坚果 美食精选", JSON.parseObject(popup.getStringExtra("goods")).getString("goods_name"));
        ActivityController<CouponActivity> shown = Robolectric.buildActivity(CouponActivity.class, popup).setup();
        shown.get().findViewById(R.id.layout_bg).performClick();
        // After a background tap, running the popup through pause, stop and destroy must leave
        // nothing it registered still registered.
        shown.pause().stop().destroy();
        assertFalse(StandIn.registers(shown.get()));

        // The switch makes self mode skip the popup and start JumpTKActivity with the raw goods
        // id.
        settings.findViewById(R.id.sc_switch_self).performClick();
        Intent jump = copyInAnotherApp("560000000013");
        assertEquals(JumpTKActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals("560000000013", jump.getStringExtra("goods_id"));
    }

    @Test
    public void copiesInThisAppOrWithoutALinkAreLeftAlone() {
        settings().findViewById(R.id.sc_auto).performClick();
        AccessibilityEvent front = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // While this app is in front, a copied link is ignored.
        front.setPackageName(app.getPackageName());
        engine.get().onAccessibilityEvent(front);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "https://m.tb.cn/h.560000000003"));
        front.setPackageName("com.other.notes");
        // Once another app is in front again, text without a link is ignored too.
        engine.get().onAccessibilityEvent(front);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "加厚连衣裙 女装精选 好看"));
        // Neither copy started any screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
