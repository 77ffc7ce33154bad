/*
 * Splash screen base class. A subclass sets the minimum time, the next screen's class name and any
 * named loading steps. Each finished step and the timer then run check, which opens the next
 * screen once all conditions hold. A splash image from the entry manager is loaded in onStart and
 * again whenever the manager's broadcast arrives.
 */
package com.lf.view.tools.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Splash base: moves on to the next screen once the minimum time has passed, every named progress is done
 * and the screen is not paused.
 */
public class BaseWelcomeActivity extends AppCompatActivity {
    /**
     * Cleared on resume but never set true in this class; a subclass may set it to hold the splash
     * back.
     */
    protected boolean mIsPause;
    private int mShortTime;
    private String mGoToClass;
    private Bundle mExtras;
    /**
     * Names of unfinished loading steps; being a set, a name added twice needs only one done call.
     */
    private final HashSet<String> mProgress = new HashSet<String>();
    private boolean mTimeUp;
    private boolean mGone;
    /**
     * Records only that onPause ran, so onResume runs check after a real pause and not on the
     * first resume.
     */
    private boolean mPaused;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver mEntryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSplashEntry();
        }
    };

    /** The minimum time the splash shows, in ms; may be set before onCreate. */
    public void setShortTime(int ms) {
        // Read only once, when onCreate schedules the timer, so later calls have no effect; zero
        // fires the timer on the next main-loop pass.
        mShortTime = ms;
    }

    public void setGoToClass(String className, Bundle extras) {
        mGoToClass = className;
        mExtras = extras;
    }

    public void addLoadProgressName(String name) {
        mProgress.add(name);
    }

    /**
     * The set ignores unknown names. Finishing the last step after the timer has fired goes
     * straight to the next screen.
     */
    public void loadProgressDone(String name) {
        mProgress.remove(name);
        check();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the pair must stay matched, or
        // unregisterReceiver throws.
        registerReceiver(mEntryReceiver, new IntentFilter(EntryManager.getInstance(this).getAction()));
        // Posted to the main looper, so mTimeUp and check run on the UI thread alongside the
        // lifecycle callbacks.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTimeUp = true;
                check();
            }
        }, mShortTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showSplashEntry();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPaused) {
            mPaused = false;
            mIsPause = false;
            check();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending timer keeps it from starting the next screen after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mEntryReceiver);
    }

    private void check() {
        if (mTimeUp && mProgress.isEmpty() && !mIsPause) {
            goToNext();
        }
    }

    /** Starts the next screen, once, and closes the splash. */
    public void goToNext() {
        // mGone prevents a second start when check is reached again; with no class set, nothing
        // happens.
        if (mGone || mGoToClass == null) {
            return;
        }
        mGone = true;
        try {
            Intent intent = new Intent(this, Class.forName(mGoToClass));
            if (mExtras != null) {
                intent.putExtras(mExtras);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }

    private void showSplashEntry() {
        ArrayList<Entry> entries = EntryManager.getInstance(this).get(App.string("entry_splash_id"));
        ImageView image = (ImageView) findViewById(App.id("welcome_image"));
        // Uses the first splash entry only. A missing image view or a destroyed activity skips the
        // load, since Glide refuses to load for a destroyed activity.
        if (!entries.isEmpty() && image != null && !isDestroyed()) {
            Glide.with(this).load(entries.get(0).getImage()).into(image);
        }
    }
}
