/*
 * Sets up the backend once, then walks the chain a user sees: the launcher activity, an optional
 * permission branch, the main activity and each of its four tabs, saving a bitmap after each step.
 * The branch depends on state. If the splash finishes without a dialog the branch is skipped.
 * Otherwise the dialog is clicked, the permission is granted and the result is delivered to
 * PermissionHelper before the splash resumes and finishes.
 */
package com.my.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lf.testing.StandIn;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.coupon.MyMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the backend stand-in, lets the host start the app from the manifest's
 * launcher intent (Application, splash, main screen) and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first activity's class is taken from the manifest's launcher intent rather than
        // named, so the run follows whatever the manifest marks as launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        Activity splash = controller.get();
        save(splash.getWindow().getDecorView(), "1-splash");
        // After 1500 ms of looper time, either the splash has finished or it is showing a dialog,
        // and the branch below tells the two apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        StandIn.until(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
        if (!splash.isFinishing()) {
            // the first start explains the phone-state permission: the user taps its button and grants it
            Dialog dialog = ShadowDialog.getLatestDialog();
            save(dialog.getWindow().getDecorView(), "2-permission");
            dialog.findViewById(com.lf.coupon.R.id.btn_1).performClick();
            Intent ask = shadowOf(app).getNextStartedActivity();
            // The splash is paused while the helper is in front and resumed after the result. The
            // grant is applied before the granted result is delivered, so a later permission check
            // agrees with it.
            controller.pause();
            PermissionHelper helper = Robolectric.buildActivity(PermissionHelper.class, ask).setup().get();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            helper.onRequestPermissionsResult(0x7f, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            controller.resume();
            StandIn.until(splash::isFinishing);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        MyMainActivity main = (MyMainActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Each tab gets three seconds of wall-clock time, with the main looper idled every 50 ms,
        // so work posted to the main thread lands before the screenshot.
        for (int tab = 0; tab < 4; tab++) {
            main.getViewPager().setCurrentItem(tab, false);
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            save(main.getWindow().getDecorView(), "3-main-tab" + (tab + 1));
            if (tab == 0) {
                // the home tab's goods, below its entries
                ((AppBarLayout) main.findViewById(com.lf.coupon.R.id.appbar)).setExpanded(false, false);
                RecyclerView list = (RecyclerView) main.findViewById(com.lf.coupon.R.id.simple_fenye_list);
                list.scrollBy(0, 2 * list.getHeight());
                StandIn.settle(1500);
                save(main.getWindow().getDecorView(), "3-main-tab1-goods");
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        // Width and height are clamped to at least 1 because createBitmap throws for zero, which
        // is what a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative, so the PNG files land under the working directory of the test run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
