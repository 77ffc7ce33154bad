package com.lf.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.lf.app.App;

import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: the backend stand-in on the port of the app's server_host, and waiting for broadcasts. */
public final class StandIn {
    private static boolean started;

    private StandIn() {
    }

    /** Starts the stand-in once per run, and makes App ready when the test's Application did not. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (App.mContext == null || App.mContext != app) {
            App.onCreate(app);
        }
        synchronized (StandIn.class) {
            if (!started) {
                int port = Uri.parse(app.getString(com.lf.coupon.R.string.server_host)).getPort();
                try {
                    StandInServer.start(Paths.get("stubs/server/data"), port);
                } catch (BindException alreadyRunning) {
                    // another sandbox of this run started it
                }
                started = true;
            }
        }
        return app;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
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

    /** Records the broadcasts of the given actions. */
    public static List<Intent> record(Context context, String... actions) {
        final List<Intent> got = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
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
        until(() -> got.size() > from);
        return got.get(from);
    }
}
