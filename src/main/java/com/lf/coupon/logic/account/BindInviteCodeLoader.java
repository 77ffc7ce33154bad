/*
 * Sends the invite-code binding request through NetLoader. On a success envelope it keeps the
 * reward in mMoney and writes the returned friend_code into the current user, then saves that user
 * through CouponAccountManager.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * Binds the invite code of a friend to the user; a success stores the friend_code on the user.
 */
public class BindInviteCodeLoader extends NetLoader {
    private static BindInviteCodeLoader sInstance;
    private CouponUser mUser;
    private LoadParam mParam = new LoadParam();
    private volatile double mMoney;

    private BindInviteCodeLoader(Context context) {
        super(context);
    }

    /** The user is replaced on each call. */
    public static synchronized BindInviteCodeLoader getInstance(Context context, CouponUser user) {
        if (sInstance == null) {
            sInstance = new BindInviteCodeLoader(context.getApplicationContext());
        }
        sInstance.mUser = user;
        return sInstance;
    }

    /** Its post params are sent as POST. */
    public void addLoadParam(LoadParam param) {
        // The object is kept by reference, so changes made to it after this call are still sent.
        mParam = param;
    }

    public void loadResource() {
        loadWithParams(mParam.getParams(), mParam.getPostParams());
    }

    /** The reward of the last success. */
    public double getMoney() {
        return mMoney;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/user/bindInviteCode.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            JSONObject data = (JSONObject) data(result);
            mMoney = data.getDouble("money");
            final String friendCode = data.getString("friend_code");
            // Read once, so a getInstance call during parse cannot switch users between the null
            // check and the save.
            final CouponUser user = mUser;
            if (user != null) {
                user.setFriend_code(friendCode);
                CouponAccountManager.getInstance(getContext()).saveUser(user);
            }
            return "OK";
        } catch (Exception e) {
            return failure(e);
        }
    }
}
