/*
 * Robolectric tests of the auto-find switch and the screens around it. With notification-listener
 * access, accessibility access and the overlay permission granted, turning auto mode on shows the
 * floating TopLeftView and turning it off removes it. Without those permissions the switch stays
 * off and the permission rows open the matching system settings. A config value can keep auto mode
 * off without a message, and the guide shows its image and closes on a background tap.
 */
package com.briroza.findplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.lf.coupon.R;
import com.lf.coupon.activity.AutoSearchHistoryActivity;
import com.lf.coupon.activity.FindCouponGuideActivity;
import com.lf.coupon.activity.FunctionSettingActivity;
import com.lf.coupon.activity.PremissionSettingActivity;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
import com.lf.view.tools.imagecache.MyImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PlugTest extends AppTest {
    /**
     * The floating view from getInstance is released after every test, so an overlay left by one
     * test can't satisfy another test's isShowing checks.
     */
    @After
    public void removeOverlay() {
        TopLeftView.getInstance(RuntimeEnvironment.getApplication()).relase();
    }

    @Test
    public void autoModeWithThePermissionsShowsAndRemovesTheFloatingView() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // Each access is granted by writing the secure setting that lists enabled components, as
        // package/class.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/com.briroza.findplug.tool.CouponNotificationService");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                pkg + "/com.briroza.findplug.tool.CouponPlugService");
        // With the overlay permission too, all three checks pass, so the switch can turn on.
        ShadowSettings.setCanDrawOverlays(true);
        FunctionSettingActivity activity = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        SwitchCompat auto = (SwitchCompat) activity.findViewById(R.id.sc_auto);
        // The first click turns auto mode on and must show the floating view; the second click
        // below must turn it off and remove the view.
        auto.performClick();
        assertTrue(auto.isChecked());
        assertTrue(TopLeftView.getInstance(app).isShowing());
        auto.performClick();
        assertFalse(auto.isChecked());
        assertFalse(TopLeftView.getInstance(app).isShowing());
    }

    /**
     * Clicks the three permission rows in order and checks that each starts its own settings
     * screen: notification listeners, accessibility, then overlay. getNextStartedActivity consumes
     * one intent per click, so the arrays must stay in the same order.
     */
    private static void rowsOpenTheirOwnSettings(Activity screen, View rows) {
        String[] settings = {"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", Settings.ACTION_ACCESSIBILITY_SETTINGS,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION};
        int[] ids = {R.id.layout_1, R.id.layout_2, R.id.layout_3};
        for (int i = 0; i < ids.length; i++) {
            rows.findViewById(ids[i]).performClick();
            assertEquals(settings[i], shadowOf(screen).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void withoutThePermissionsEachPermissionRowOpensItsOwnSettings() {
        // The screen is opened the way the my tab's row opens it. This test grants none of the
        // three permissions, so auto mode can't turn on.
        Intent open = StandIn.myTabRow(R.id.row_find_setting);
        FunctionSettingActivity settings = Robolectric.buildActivity(FunctionSettingActivity.class, open).setup().get();
        SwitchCompat auto = (SwitchCompat) settings.findViewById(R.id.sc_auto);
        auto.performClick();
        assertFalse(auto.isChecked());
        assertFalse(TopLeftView.getInstance(settings).isShowing());
        // The refused switch starts PremissionSettingActivity instead, and that intent is used to
        // build the screen.
        Intent permissions = shadowOf(settings).getNextStartedActivity();
        assertEquals(PremissionSettingActivity.class.getName(), permissions.getComponent().getClassName());
        PremissionSettingActivity screen = Robolectric.buildActivity(PremissionSettingActivity.class, permissions).setup().get();
        rowsOpenTheirOwnSettings(screen, screen.getWindow().getDecorView());

        // The history screen's auto-find row offers the same three rows, but in a dialog.
        AutoSearchHistoryActivity history = Robolectric.buildActivity(AutoSearchHistoryActivity.class,
                StandIn.myTabRow(R.id.row_find_history)).setup().get();
        history.findViewById(R.id.layout_auto_find).performClick();
        // The latest dialog is the one the click just showed, and its decor view holds the rows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        rowsOpenTheirOwnSettings(history, dialog.getWindow().getDecorView());
    }

    @Test
    public void configThatDisablesAutoModeWithoutAMessageKeepsItOff() throws Exception {
        // A config value that, as the test's name says, turns auto mode off without a message.
        StandIn.config("auto_find_switch", "0_");
        FunctionSettingActivity settings = Robolectric.buildActivity(FunctionSettingActivity.class,
                StandIn.myTabRow(R.id.row_find_setting)).setup().get();
        SwitchCompat auto = (SwitchCompat) settings.findViewById(R.id.sc_auto);
        auto.performClick();
        assertFalse(auto.isChecked());
        assertEquals("", ShadowToast.getTextOfLatestToast());

        AutoSearchHistoryActivity history = Robolectric.buildActivity(AutoSearchHistoryActivity.class,
                StandIn.myTabRow(R.id.row_find_history)).setup().get();
        // The history screen's auto-find row follows the same config and shows no message either.
        history.findViewById(R.id.layout_auto_find).performClick();
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideShowsItsFirstImageAndClosesOnTap() {
        // setup() runs create, start and resume, so the guide image is already set by the time the
        // test reads it.
        FindCouponGuideActivity guide = Robolectric.buildActivity(FindCouponGuideActivity.class).setup().get();
        MyImageView image = (MyImageView) guide.findViewById(R.id.image_guide);
        assertNotNull(image.getDrawable());
        // without Taobao's app the guide's button says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // nothing handles. The guide has to turn that into the share_app_missing toast and stay
        // open.
        guide.findViewById(R.id.btn_goto).performClick();
        assertEquals(guide.getString(R.string.share_app_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(guide.isFinishing());
        // The failed jump left the guide open; only the tap on the background finishes it.
        guide.findViewById(R.id.layout_bg).performClick();
        assertTrue(guide.isFinishing());
    }
}
