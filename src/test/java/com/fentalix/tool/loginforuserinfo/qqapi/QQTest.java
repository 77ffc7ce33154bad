/*
 * Robolectric tests of QQ.getUserInfo driven by the Tencent class, whose static sFail and sCancel
 * flags pick the outcome and whose sOpenId and sNickname give the account. Each test starts from a
 * new QQ by clearing its private singleton, and the flags are reset afterwards. The tests check
 * that the login screen ends its wait on failure or cancel, and that a successful login is cached
 * and later answers even when QQ fails. They also check that a failed login reaches no success and
 * stores nothing.
 */
package com.fentalix.tool.loginforuserinfo.qqapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lf.coupon.R;
import com.lf.testing.StandIn;
import com.lf.view.tools.WaitDialog;
import com.my.ui.UserLoginActivity;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQTest {
    /**
     * success appends here while error and cancel do nothing, so the list's size counts successes
     * only.
     */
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

    /** Each test's app gets its own QQ, as each start of the app does. */
    @Before
    public void newQQ() throws Exception {
        // sInstance is private and static. Setting it to null makes the next getInstance build a
        // new QQ.
        Field instance = QQ.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void reset() {
        // The flags are static and would otherwise carry a failure or cancel into later tests.
        Tencent.sFail = false;
        Tencent.sCancel = false;
    }

    @Test
    public void loginScreenEndsItsWaitWhenQQFailsOrIsClosed() throws Exception {
        StandIn.start();
        UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // A failing Tencent makes QQ call error. The dialog must still be up until the looper
        // runs.
        Tencent.sFail = true;
        screen.findViewById(R.id.btn_qq_login).performClick();
        assertTrue(WaitDialog.getDialog(screen).isShowing());
        // QQ's answer only arrives when the queued main-thread work runs.
        shadowOf(Looper.getMainLooper()).idle();
        // After the error, the screen has no wait dialog left, and the failure toast shows.
        assertNull(WaitDialog.getDialog(screen));
        assertEquals(screen.getString(R.string.me_login_failed), ShadowToast.getTextOfLatestToast());

        Tencent.sFail = false;
        // sFail is cleared first so only the cancel path runs.
        Tencent.sCancel = true;
        screen.findViewById(R.id.btn_qq_login).performClick();
        assertTrue(WaitDialog.getDialog(screen).isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WaitDialog.getDialog(screen));
        // Cancelling only ends the wait; the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void firstCallLogsInAndCachesSecondAnswersFromCache() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QQ qq = QQ.getInstance(activity);
        // Clearing the history makes the first call go through Tencent rather than the cache.
        qq.clearLoginHistory();
        qq.getUserInfo(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, successes.size());
        assertEquals(Tencent.sOpenId, successes.get(0).getUserId());
        assertEquals(Tencent.sNickname, successes.get(0).getNickname());

        // With Tencent now failing, the second call can only succeed by answering from the cached
        // account.
        Tencent.sFail = true;
        qq.getUserInfo(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, successes.size());
        assertEquals(Tencent.sOpenId, successes.get(1).getUserId());
        // loginedHistory still holds the account from the first login.
        assertEquals(Tencent.sOpenId, qq.loginedHistory().getUserId());
    }

    @Test
    public void failedLoginReachesNoSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QQ qq = QQ.getInstance(activity);
        qq.clearLoginHistory();
        // Tencent fails before any login has been cached.
        Tencent.sFail = true;
        qq.getUserInfo(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, successes.size());
        // No account is stored after the failed login.
        assertFalse(qq.loginedHistory() != null);
    }
}
