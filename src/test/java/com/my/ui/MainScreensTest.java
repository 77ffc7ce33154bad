/*
 * Exercises the main screens under Robolectric: the welcome permission explanation and
 * PermissionHelper, the cart tab's login dialog and web view, update offers, logout, the category
 * tab, the my tab's guide rows, the home toolbar's chat badge and the home list built from the
 * entrylist config. Robolectric records started activities but does not launch them, so each test
 * reads the next started intent and builds that activity by hand. The source screen is paused and
 * stopped when its later resume is part of what is checked.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.GuideActivity;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.ui.StandInConversationActivity;
import com.lf.coupon.R;
import com.lf.coupon.activity.FunctionSettingActivity;
import com.lf.coupon.activity.TklTopviewGuideActivity;
import com.lf.view.tools.imagecache.MyImageView;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.coupon.CartFragment;
import com.my.coupon.MyHomeFragment;
import com.my.coupon.MyMainActivity;
import com.my.m.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainScreensTest extends AppTest {
    /**
     * Measures and lays out at a fixed 1080 by 1920, because RecyclerView creates its child rows
     * only during layout and the tests then look up those children.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void refusedPermissionIsExplainedOnceAndNotAskedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // No phone-state permission is granted in this test, so setup of the welcome screen shows
        // its explanation dialog.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking btn_1 starts the PermissionHelper activity, as the next started intent shows.
        dialog.findViewById(R.id.btn_1).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionHelper.class.getName(), ask.getComponent().getClassName());
        PermissionHelper helper = Robolectric.buildActivity(PermissionHelper.class, ask).setup().get();
        // A denial is fed straight into the helper. The helper must finish and store one refusal
        // under permissions_refused in app_info.
        helper.onRequestPermissionsResult(0x7f, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(helper.isFinishing());
        assertEquals(1, app.getSharedPreferences("app_info", 0).getInt("permissions_refused", 0));

        // With the refusal stored, a second welcome start must show no new dialog, so the number
        // of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void permissionPromptOutlivesARotation() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        ActivityController<PermissionHelper> helper = Robolectric.buildActivity(PermissionHelper.class, ask).setup();
        // recreate destroys and rebuilds the helper as a rotation would. The result reaching the
        // new instance must still finish it and record the refusal, so what the helper needs for
        // the result has to survive the rebuild.
        helper.recreate();
        helper.get().onRequestPermissionsResult(0x7f, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(helper.get().isFinishing());
        assertEquals(1, app.getSharedPreferences("app_info", 0).getInt("permissions_refused", 0));
    }

    @Test
    public void cartTabAsksForTaobaoLoginThenLoadsTheCartWhichKeepsToTaobao() throws Exception {
        ActivityController<MyMainActivity> screen = Robolectric.buildActivity(MyMainActivity.class).setup();
        MyMainActivity main = screen.get();
        // Pager index 2 is the cart tab, and selecting it shows a login dialog before any cart
        // loads.
        main.getViewPager().setCurrentItem(2, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The login button closes the dialog and leads to the cart page being loaded into
        // aliweb_webview, whose last loaded address is compared below.
        dialog.findViewById(R.id.dialog_account_logout_login).performClick();
        assertFalse(dialog.isShowing());
        WebView web = (WebView) main.findViewById(R.id.aliweb_webview);
        StandIn.until(() -> "https://h5.m.taobao.com/mlapp/cart.html".equals(shadowOf(web).getLastLoadedUrl()));
        // a link out of Taobao opens outside, away from the page's bridge
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://buy.m.tmall.com/order/confirm.htm"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.example.com/win"));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://ads.example.com/win", outside.getDataString());

        // The cart fragment is found by type, not by index. After pause, stop and destroy,
        // StandIn.registers must return false for it, so the fragment has to undo its registration
        // on teardown.
        Object cart = main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CartFragment).findFirst().get();
        screen.pause().stop().destroy();
        assertFalse(StandIn.registers(cart));
    }

    @Test
    public void checkUpdateOffersTheNewerVersionForDownload() {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // checkUpdate is called with null and its offer appears later. The dialog title must end
        // with the newer version, 1.4.
        main.checkUpdate(null);
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getTitle().toString().endsWith("1.4"));
        // The positive button must enqueue one request with the system DownloadManager, and idling
        // runs any posted work before the count is read.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void logoutReturnsToTheSplash() {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // logout is called on the UserManager singleton, not on the activity. After the looper
        // runs, main must have finished and started the welcome screen, so it learns of the logout
        // without being called directly.
        UserManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void classTabOpensGoodsOfACategory() {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.getViewPager().setCurrentItem(1, false);
        // The category row fills later. Until its adapter has items, the whole window is laid out
        // again so that the row gets created. Once items exist, the row itself is laid out so that
        // its children exist.
        StandIn.until(() -> {
            RecyclerView row = (RecyclerView) main.findViewById(R.id.recyclerview_horizontal);
            if (row == null || row.getAdapter() == null || row.getAdapter().getItemCount() == 0) {
                layout(main.getWindow().getDecorView());
                return false;
            }
            layout(row);
            return row.getChildCount() > 0;
        });
        RecyclerView row = (RecyclerView) main.findViewById(R.id.recyclerview_horizontal);
        // The first icon of the first category must open GoodsActivity with the title and word
        // extras checked below.
        row.getChildAt(0).findViewById(R.id.class_1_icon).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("女装", goods.getStringExtra("title"));
        assertEquals("连衣裙", goods.getStringExtra("word"));
    }

    @Test
    public void myTabGuideRowsOpenTheHelpGuideAndTheFloatingViewGuide() {
        // StandIn.myTabRow is given a row id from the my tab and returns the intent that row
        // starts.
        Intent help = StandIn.myTabRow(R.id.row_guide);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, help).setup().get();
        MyImageView image = (MyImageView) guide.findViewById(R.id.image_guide);
        // A drawable must already be set after setup, so the guide shows its picture during
        // creation.
        assertNotNull(image.getDrawable());

        Intent floating = StandIn.myTabRow(R.id.row_tkl_guide);
        TklTopviewGuideActivity tkl = Robolectric.buildActivity(TklTopviewGuideActivity.class, floating).setup().get();
        // btn_goto must both start FunctionSettingActivity and finish this guide.
        tkl.findViewById(R.id.btn_goto).performClick();
        assertEquals(FunctionSettingActivity.class.getName(), shadowOf(tkl).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tkl.isFinishing());
    }

    @Test
    public void homeToolbarCountsPushedChatMessagesUntilTheConversationsAreOpened() {
        ActivityController<MyMainActivity> screen = Robolectric.buildActivity(MyMainActivity.class).setup();
        MyMainActivity main = screen.get();
        MyHomeFragment home = (MyHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The message entry is the action view of the toolbar's first menu item, and its msg_count
        // child is the badge.
        View messages = ((Toolbar) home.getView().findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView();
        // With no user logged in, this first click leads to the login screen.
        messages.performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        // Main is paused and stopped while other screens are in front, so the restart below
        // replays the user coming back.
        screen.pause().stop();
        UserLoginActivity qq = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        qq.findViewById(R.id.btn_qq_login).performClick();
        StandIn.until(qq::isFinishing);
        String userId = UserManager.getInstance().getUser().getId();
        // Two messages for the logged-in user's id arrive while main is stopped. After main
        // resumes, the badge must be visible and read 2.
        YWIMKit.deliverChatMessage(userId, "客服", "您好");
        YWIMKit.deliverChatMessage(userId, "客服", "返利已到账");
        screen.restart().start().resume();
        TextView badge = (TextView) messages.findViewById(R.id.msg_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        messages.performClick();
        Intent chats = shadowOf(main).getNextStartedActivity();
        screen.pause().stop();
        // The conversations screen built from the second click's intent lists both messages. After
        // main resumes again the badge must be GONE, so opening the conversations clears the
        // count.
        Activity conversations = Robolectric.buildActivity(StandInConversationActivity.class, chats).setup().get();
        ListView list = (ListView) ((ViewGroup) conversations.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        screen.restart().start().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void homeKeepsTheAlbumsBeforeABadPairOfTheConfig() throws Exception {
        // In the second pair the part after the dash is not a number. The home must still show
        // album 12, which comes before it, and leave out 13.
        StandIn.config("entrylist", "12-1,13-x");
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        MyHomeFragment home = (MyHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        StandIn.until(() -> home.getItemCounts() > 0);
        // the icon grid (6) and the rebate title, the album "12" (2), the recommend title
        assertEquals(10, home.getRecyclerView().getAdapter().getItemCount() - home.getItemCounts() - 1);
    }

    @Test
    public void homeShowsTheIconGridOnceThenTheAlbumsAndAnAlbumOpensGoodsOfItsClass() {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        MyHomeFragment home = (MyHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        StandIn.until(() -> home.getItemCounts() > 0);
        RecyclerView list = home.getRecyclerView();
        // the icon grid (6) and the rebate title, the albums "12" (2) and "13" (2), the recommend title; the footer below the goods
        assertEquals(12, list.getAdapter().getItemCount() - home.getItemCounts() - 1);
        layout(main.getWindow().getDecorView());
        // Rows 0 to 5 are icons, 6 is the rebate title, 7 and 8 are album 12, and 9 and 10 are
        // album 13. Position 9 is therefore album 13's first row, and laying out again after the
        // scroll makes its view holder exist.
        list.scrollToPosition(9);
        layout(main.getWindow().getDecorView());
        list.findViewHolderForAdapterPosition(9).itemView.performClick();
        Intent goods = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("3", goods.getStringExtra("classify_id"));
    }
}
