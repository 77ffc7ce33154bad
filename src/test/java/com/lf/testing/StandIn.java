/*
 * Backs the app tests with a local HTTP server and with ways to wait on the app's asynchronous
 * work. The server starts once per JVM on the port read from server_host in strings.xml, before
 * the Application exists, so the app's first requests reach it. Tests register recorders for
 * broadcast actions, trigger a load, then block in next or until, which keep idling Robolectric's
 * main looper so posted answers get delivered. Static fields hold the started flag, the server,
 * and the config values a test overwrote, which restoreConfig puts back.
 */
package com.lf.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.my.coupon.MyMainActivity;
import com.my.m.user.UserManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Test helper: the backend stand-in on the port of the app's server_host, and waiting for broadcasts. */
public final class StandIn {
    /**
     * Set even when binding failed, so later calls skip the start.
     */
    private static boolean started;
    /**
     * Null when another sandbox already held the port; quiet then falls back to a fixed wait.
     */
    private static StandInServer server;
    private static JSONObject changedConfig;
    /**
     * Holds the value each key had before the test's first change. A key that was absent is stored
     * as null, and putting null back into a JSONObject removes the key again.
     */
    private static final Map<String, Object> configBefore = new HashMap<String, Object>();

    private StandIn() {
    }

    /** Starts the stand-in once per run, and makes App ready when the test's Application did not. */
    public static Application start() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // App.onCreate runs only when App.mContext is not already this Application, so repeated
        // calls within one test do not initialize it twice.
        if (App.mContext != app) {
            App.onCreate(app);
        }
        return app;
    }

    /**
     * Starts the stand-in on the port of the app's setting server_host; callable before the Application exists
     * (from @BeforeClass), so that the app's own start reaches it.
     */
    public static synchronized void server() throws Exception {
        if (started) {
            return;
        }
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        // The port comes from the URI in the first server_host string; a URI with no explicit port
        // makes getPort return -1.
        Matcher host = Pattern.compile("name=\"server_host\">([^<]+)<").matcher(strings);
        if (!host.find()) {
            throw new IllegalStateException("no server_host setting");
        }
        try {
            server = StandInServer.start(Paths.get("stubs/server/data"), URI.create(host.group(1)).getPort());
        } catch (BindException alreadyRunning) {
            // another sandbox of this run started it
        }
        started = true;
    }

    /**
     * Lets the app's requests in flight end and their answers arrive, so that none reaches the next test's
     * start.
     */
    public static void quiet() {
        if (server == null) {
            // Without a server handle there is nothing to poll, so 300 ms of looper time is
            // allowed to pass instead.
            settle(300);
        } else {
            until(server::isQuiet);
        }
    }

    /** Forgets the signed-in accounts that an earlier test of this run left in the app's singletons. */
    public static void logOut() throws Exception {
        // Each class's static sInstance field is cleared by reflection, so the instance an earlier
        // test used is no longer held there.
        for (Class<?> owner : new Class<?>[]{CouponAccountManager.class, UserManager.class}) {
            Field instance = owner.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Signs in to Taobao through the app's account manager as a user of the test's own. */
    public static void loginTaobao(String taobaoId) {
        AlibcLogin.sOpenId = taobaoId;
        // The recorder is registered before loginTaoBao so the success broadcast cannot be missed;
        // if login fails instead, this wait ends only by the 10 s timeout.
        List<Intent> got = record(RuntimeEnvironment.getApplication(), "login_success");
        CouponAccountManager.getInstance(RuntimeEnvironment.getApplication()).loginTaoBao();
        next(got, 0);
    }

    /** Opens the main screen's "my" tab and taps one of its rows, as a user would; answers the screen it starts. */
    public static Intent myTabRow(int rowId) {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // Selects the pager's last page without animation. Earlier started activities are cleared
        // so that the returned intent is the one this click started.
        main.getViewPager().setCurrentItem(main.getViewPager().getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The remote config as the server would send it with value under key: waits for this test's own
     * config load, then changes the loaded config until the test ends.
     */
    public static void config(String key, String value) throws Exception {
        Field field = Config.class.getDeclaredField("sConfig");
        field.setAccessible(true);
        // Clears sConfig and retries until Config.getConfig returns a config holding tkl_app_mark,
        // then works on that loaded object.
        until(() -> {
            if (Config.getConfig().getString("tkl_app_mark") != null) {
                return true;
            }
            try {
                field.set(null, null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return false;
        });
        changedConfig = (JSONObject) field.get(null);
        // Only a key's first change in a test records its old value, so two changes of the same
        // key still restore the original.
        if (!configBefore.containsKey(key)) {
            configBefore.put(key, changedConfig.opt(key));
        }
        changedConfig.put(key, value);
    }

    /** Puts back what config changed, for the tests after this one. */
    public static void restoreConfig() throws Exception {
        for (Map.Entry<String, Object> entry : configBefore.entrySet()) {
            changedConfig.put(entry.getKey(), entry.getValue());
        }
        // Clearing lets the next test record its own originals.
        configBefore.clear();
    }

    /** Whether a receiver that owner registered, one of its inner classes, is still registered. */
    public static boolean registers(Object owner) throws Exception {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            for (Field field : wrapper.getBroadcastReceiver().getClass().getDeclaredFields()) {
                // Inner and anonymous classes hold their enclosing instance in a synthetic field
                // whose name starts with this$; an identity comparison finds receivers that owner
                // created.
                if (field.getName().startsWith("this$")) {
                    field.setAccessible(true);
                    if (field.get(wrapper.getBroadcastReceiver()) == owner) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        // The deadline is checked after the condition, so a condition met on the last pass still
        // succeeds. Between passes the thread sleeps 10 ms so background threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that long, so that answers to anything sent in the meantime arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Reuses until with a time-only condition, so the main looper keeps running for the whole
        // wait.
        until(() -> System.currentTimeMillis() > end);
    }

    /** Records the broadcasts of the given actions. */
    public static List<Intent> record(Context context, String... actions) {
        final List<Intent> got = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The receiver is not unregistered here, so it keeps adding every matching broadcast to
        // got.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }

    /** Waits for the first broadcast recorded after index from. */
    public static Intent next(List<Intent> got, int from) {
        // from is a zero-based index into all broadcasts recorded so far, so callers pass the
        // count they saw before their own load; the wait lasts at most 10 s.
        until(() -> got.size() > from);
        return got.get(from);
    }
}
