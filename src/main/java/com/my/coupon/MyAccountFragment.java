/*
 * Account tab. It shows the app user's name and avatar, the Taobao nick and invite code, and the
 * fl money from the income snapshot, and it opens a screen for each tapped row. refresh rebuilds
 * all of this from the managers' current state. It runs on every resume and whenever a login,
 * logout or income broadcast arrives, so the tab follows changes made elsewhere.
 */
package com.my.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.GuideActivity;
import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.activity.ApplyRebateActivity;
import com.lf.coupon.activity.AutoSearchHistoryActivity;
import com.lf.coupon.activity.FreeBuyActivity;
import com.lf.coupon.activity.FunctionSettingActivity;
import com.lf.coupon.activity.MyAgentShareActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.activity.TklTopviewGuideActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.CouponUser;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.my.m.user.User;
import com.my.m.user.UserManager;

/**
 * The "my" tab: the app user and the Taobao account, the income, and a row for each of the user's screens.
 */
public class MyAccountFragment extends Fragment implements View.OnClickListener {
    /**
     * One receiver serves every action in the filter; the action is not checked because each one
     * calls for the same full refresh.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public MyAccountFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qq_fragment_my_account, container, false);
        // onClick treats any id it does not match as the Taobao login row, so adding a row here
        // needs a matching branch there.
        for (int id : new int[]{R.id.row_rebate, R.id.row_apply_rebate, R.id.row_agent_share, R.id.row_free_buy,
                R.id.row_find_setting, R.id.row_find_history, R.id.row_guide, R.id.row_tkl_guide, R.id.row_taobao_login}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter(CouponAccountManager.ACTION_LOGIN_SUCCESS);
        filter.addAction(UserManager.getInstance(getContext()).getLoginAction());
        filter.addAction(UserManager.getInstance(getContext()).getRegistAndLoginAction());
        filter.addAction(UserManager.getInstance(getContext()).getActionLogout());
        filter.addAction(IncomeLoader.getInstance(getContext()).getAction());
        // Paired with unregisterReceiver in onDestroy. A broadcast arriving while there is no view
        // is harmless, because refresh returns early.
        getContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    private void refresh() {
        // getView is null before onCreateView and after the view is destroyed, and broadcasts then
        // do nothing.
        View view = getView();
        if (view == null) {
            return;
        }
        // With no user, the name field shows the login prompt.
        User user = UserManager.getInstance(getContext()).getUser();
        ((TextView) view.findViewById(R.id.account_name)).setText(user == null ? getString(R.string.user_login_qq) : user.getName());
        ImageView head = (ImageView) view.findViewById(R.id.account_head);
        // A null or empty icon url shows the default head instead of starting a Glide load.
        if (user != null && user.getIcon() != null && user.getIcon().length() > 0) {
            Glide.with(this).load(user.getIcon()).into(head);
        } else {
            head.setImageResource(R.drawable.qq_image_default_head);
        }
        CouponAccountManager account = CouponAccountManager.getInstance(getContext());
        // getNick and getInvitation_code are called only behind isLogin, so a logged-out account's
        // user is never touched.
        CouponUser couponUser = account.getCouponUser();
        ((TextView) view.findViewById(R.id.account_taobao)).setText(account.isLogin() ? couponUser.getNick() : getString(R.string.my_row_taobao_login));
        ((TextView) view.findViewById(R.id.account_invite_code)).setText(account.isLogin() ? couponUser.getInvitation_code() : "");
        // The login row hides once Taobao is logged in.
        view.findViewById(R.id.row_taobao_login).setVisibility(account.isLogin() ? View.GONE : View.VISIBLE);
        // Reads only the in-memory snapshot; before any income load it is null and the money shows
        // 0.
        IncomeSnapshot snapshot = IncomeLoader.getInstance(getContext()).getMemorySnapshot();
        ((TextView) view.findViewById(R.id.account_fl_money)).setText(snapshot == null ? "0" : String.valueOf(snapshot.getFlMoney()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The branches below fill this one intent, and it is started at the end.
        Intent intent = new Intent();
        if (id == R.id.row_rebate) {
            intent.setClass(getContext(), RebateActivity.class);
        } else if (id == R.id.row_apply_rebate) {
            intent.setClass(getContext(), ApplyRebateActivity.class);
        } else if (id == R.id.row_agent_share) {
            intent.setClass(getContext(), MyAgentShareActivity.class);
        } else if (id == R.id.row_free_buy) {
            intent.setClass(getContext(), FreeBuyActivity.class);
            // The free buy screen gets its title and page address from string resources, as extras
            // named title and showUri.
            intent.putExtra("title", getString(R.string.free_buy_title));
            intent.putExtra("showUri", getString(R.string.free_buy_url));
        } else if (id == R.id.row_find_setting) {
            intent.setClass(getContext(), FunctionSettingActivity.class);
        } else if (id == R.id.row_find_history) {
            intent.setClass(getContext(), AutoSearchHistoryActivity.class);
        } else if (id == R.id.row_guide) {
            intent.setClass(getContext(), GuideActivity.class);
        } else if (id == R.id.row_tkl_guide) {
            intent.setClass(getContext(), TklTopviewGuideActivity.class);
        } else {
            // Of the registered ids only row_taobao_login reaches this branch; it starts the
            // Taobao login and returns before startActivity.
            CouponAccountManager.getInstance(getActivity()).loginTaoBao();
            return;
        }
        startActivity(intent);
    }
}
