/*
 * A fragment that shows the Taobao cart in a child AliWebFragment and reloads it when a
 * "login_success" broadcast arrives. The receiver is registered in onViewCreated and unregistered
 * in onDestroyView, so one registration matches each view. Within this class, init runs only from
 * that receiver, and only while the view exists. The toolbar gets a MessageView badge in its first
 * menu item and a search hint row, and the badge refreshes on every resume.
 */
package com.my.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lf.chat.view.MessageView;
import com.lf.view.tools.UnitConvert;
import com.my.app.R;

public class CartFragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must hold the AliWebFragment under cart_layout_web, because init looks it up
        // there.
        return inflater.inflate(com.lf.coupon.R.layout.qq_activity_cart, null);
    }

    /**
     * The child fragment's onCreateView must have run, since showWeb uses its WebView.
     */
    public void init() {
        ((AliWebFragment) getChildFragmentManager().findFragmentById(com.lf.coupon.R.id.cart_layout_web))
                .showWeb("https://h5.m.taobao.com/mlapp/cart.html");
    }

    BroadcastReceiver mAccountBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("login_success")) {
                // The view check keeps a late broadcast from loading the cart when there is no
                // view to show it in.
                if (getView() != null) {
                    init();
                }
            }
        }
    };


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        getActivity().registerReceiver(mAccountBr, intentFilter);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.base);
        mMessageView = new MessageView(getContext());
        Menu menu = toolbar.getMenu();
        // R.menu.base must have at least one item; the first one hosts the message badge.
        MenuItem item = menu.getItem(0);
        item.setActionView(mMessageView);


        // The search hint is full width and 32dp tall; UnitConvert turns dp into pixels.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        View v = View.inflate(getContext(), com.lf.coupon.R.layout.qq_layout_search_hint, null);
        toolbar.addView(v, lp);
        // The 26dp top padding pushes the toolbar content down.
        toolbar.setPadding(0, UnitConvert.DpToPx(getContext(), 26), 0, 0);
    }

    private MessageView mMessageView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mAccountBr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMessageView is null until the first onViewCreated, so a resume before that skips the
        // refresh.
        if (mMessageView != null)
            mMessageView.refreshMsg();
    }
}
