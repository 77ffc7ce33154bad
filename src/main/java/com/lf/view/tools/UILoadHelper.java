/*
 * Switches a screen between loading, success, failure and no-network states by toggling three
 * indicator views and the registered content views. bindUI stores an Activity or a framework
 * Fragment, and every lookup of load_loading, load_failed and load_no_network goes through it. A
 * UI containing those ids must be bound before any state method is called. Content views become
 * INVISIBLE and keep their layout space, except on success, where they turn visible with an 800 ms
 * fade-in. onDestroy drops the views and the bound UI.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.my.app.R;

import java.util.ArrayList;

/**
 * 管理5个状态
 */

public class UILoadHelper implements UILoadInterface {
    /**
     * Holds either an Activity or an android.app.Fragment; a later bindUI replaces the earlier
     * one.
     */
    Object mUI;
    ArrayList<View> mContentViews = new ArrayList<View>();

    public void bindUI(Fragment f) {
        mUI = f;
    }

    public void bindUI(Activity a) {
        mUI = a;
    }

    public void addContentView(View v) {
        mContentViews.add(v);
    }

    @Override
    public void beforeLoad() {

    }

    @Override
    public void onLoading() {
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.VISIBLE);
        for (View v : mContentViews) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadSuccess() {
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);
        for (View v : mContentViews) {
            v.setVisibility(View.VISIBLE);
            // Each view gets its own animation, and fillAfter keeps it fully opaque after the fade
            // ends.
            AnimationSet animationSet = new AnimationSet(false);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(800);
            alphaAnimation.setFillAfter(true);
            animationSet.addAnimation(alphaAnimation);
            v.startAnimation(animationSet);
        }
    }

    @Override
    public void onLoadFailed() {
        findViewById(R.id.load_failed).setVisibility(View.VISIBLE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);
        for (View v : mContentViews) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNoNetWork() {
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.VISIBLE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);

        for (View v : mContentViews) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private View findViewById(int resId) {
        View v = null;
        if (mUI != null) {
            if (mUI instanceof Activity) {
                v = ((Activity) mUI).findViewById(resId);
            } else if (mUI instanceof Fragment) {
                // Works only after the fragment has created its view, because getView() is called
                // on it.
                v = ((Fragment) mUI).getView().findViewById(resId);
            }
        }
        return v;
    }

    public void onDestroy() {
        mContentViews.clear();
        mUI = null;
    }
}
