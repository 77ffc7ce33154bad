package com.fentalix.tool.loginforuserinfo.qqapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQTest {
    private final List<QQUserInfo> successes = new ArrayList<QQUserInfo>();

    private final QQ.UserInfoListener listener = new QQ.UserInfoListener() {
        @Override
        public void success(QQUserInfo info) {
            successes.add(info);
        }

        @Override
        public void error() {
        }

        @Override
        public void cancel() {
        }
    };

    @After
    public void reset() {
        Tencent.sFail = false;
    }

    @Test
    public void firstCallLogsInAndCachesSecondAnswersFromCache() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QQ qq = QQ.getInstance(activity);
        qq.clearLoginHistory();
        qq.getUserInfo(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, successes.size());
        assertEquals(Tencent.sOpenId, successes.get(0).getUserId());
        assertEquals(Tencent.sNickname, successes.get(0).getNickname());

        Tencent.sFail = true;
        qq.getUserInfo(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, successes.size());
        assertEquals(Tencent.sOpenId, successes.get(1).getUserId());
        assertEquals(Tencent.sOpenId, qq.loginedHistory().getUserId());
    }

    @Test
    public void failedLoginReachesNoSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QQ qq = QQ.getInstance(activity);
        qq.clearLoginHistory();
        Tencent.sFail = true;
        qq.getUserInfo(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, successes.size());
        assertFalse(qq.loginedHistory() != null);
    }
}
