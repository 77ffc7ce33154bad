package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.alibaba.mobileim.YWIMKit;
import com.lf.coupon.CouponApplication;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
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
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        StandIn.until(() -> splash.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyMainActivity.class.getName(), next.getComponent().getClassName());

        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(com.lf.coupon.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        RecyclerView list = (RecyclerView) main.findViewById(com.lf.coupon.R.id.simple_fenye_list);
        assertNotNull(list);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
    }

    @Test
    public void inviteMessageFromImIsKeptForTheNextStart() {
        YWIMKit.deliverCustomMessage("need_show_success", "{\"invite_code\":\"AB12CD\"}");
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).getInt("need_show_success", 0));
    }
}
