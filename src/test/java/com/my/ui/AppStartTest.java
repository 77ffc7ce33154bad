/*
 * Runs the real start path with the application built as CouponApplication. The welcome activity
 * is set up and the looper advanced, and the intent it starts is used to build the main activity,
 * whose tabs and first goods page are then checked. A second test delivers an IM custom message
 * and reads the counter it leaves in the app_info preferences.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.alibaba.mobileim.YWIMKit;
import com.lf.coupon.CouponApplication;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
import com.lf.coupon.logic.goods.GoodsBean;
import com.my.coupon.MyHomeFragment;
import com.my.coupon.MyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {
    @Test
    public void splashWaitsForLoginThenMainShowsFourTabsAndGoods() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CouponApplication);
        // Granting phone state first keeps the welcome screen from stopping on its permission
        // explanation, which MainScreensTest shows appears when the permission is missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // 1500 ms of looper time lets the splash's delayed steps run before waiting for it to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        StandIn.until(() -> splash.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyMainActivity.class.getName(), next.getComponent().getClassName());

        // Building main from next passes on whatever extras the splash put into the intent.
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(com.lf.coupon.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        MyHomeFragment home = (MyHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        StandIn.until(() -> home.getItemCounts() >= 20);
        // The first home item must report from_where main for the load the home list made.
        assertEquals("main", ((GoodsBean) home.getItem(0)).getFrom_where());
    }

    @Test
    public void inviteMessageFromImIsKeptForTheNextStart() {
        YWIMKit.deliverCustomMessage("need_show_success", "{\"invite_code\":\"AB12CD\"}");
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).getInt("need_show_success", 0));
    }
}
