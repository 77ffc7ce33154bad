/*
 * Covers Taobao sign-in, invite-code binding, rebate claims and income totals against the StandIn
 * server. Each test signs in with a Taobao id of its own, so accounts and server records from
 * different tests do not overlap. AlibcLogin's static sFail and sOpenId steer the sign-in, and
 * they are put back after every test. Loaders are used through their singletons: the test awaits
 * the answer broadcast by index with StandIn.next, then inspects the loader's kept result.
 */
package com.lf.coupon.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.account.BindInviteCodeLoader;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.CouponUser;
import com.lf.coupon.logic.goods.GoodsTradeLoader;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountAndRebateTest extends AppTest {
    /**
     * Resets the static login switches so that a failing-login test does not carry into later
     * ones; "tb_10001" is the default open id.
     */
    @After
    public void reset() {
        AlibcLogin.sFail = false;
        AlibcLogin.sOpenId = "tb_10001";
    }

    /** Signs in to Taobao as a user of its own. */
    static CouponUser login(Application app, String taobaoId) {
        StandIn.loginTaobao(taobaoId);
        CouponUser user = CouponAccountManager.getInstance(app).getCouponUser();
        assertEquals(taobaoId, user.getTaobao_id());
        return user;
    }

    @Test
    public void taobaoLoginThenSilentReloginAndFailure() throws Exception {
        Application app = StandIn.start();
        CouponUser user = login(app, "tb_login_test");
        assertTrue(CouponAccountManager.getInstance(app).isLogin());
        // A freshly signed-in account has a six-character invitation code.
        assertEquals(6, user.getInvitation_code().length());

        List<Intent> got = StandIn.record(app, "login_success", "login_fail", "not_login");
        // login while a Taobao session exists must broadcast login_success again and keep the same
        // user_id.
        CouponAccountManager.getInstance(app).login();
        assertEquals("login_success", StandIn.next(got, 0).getAction());
        assertEquals(user.getUser_id(), CouponAccountManager.getInstance(app).getCouponUser().getUser_id());

        // With sFail set, loginTaoBao ends in login_fail; index 1 is checked because index 0 holds
        // the earlier success.
        AlibcLogin.sFail = true;
        CouponAccountManager.getInstance(app).loginTaoBao();
        Intent fail = StandIn.next(got, 1);
        assertEquals("login_fail", fail.getAction());
        assertEquals("login failed", fail.getStringExtra("message"));
    }

    private Intent bind(Application app, CouponUser user, String code, List<Intent> got) {
        BindInviteCodeLoader loader = BindInviteCodeLoader.getInstance(app, user);
        LoadParam param = new LoadParam();
        param.addPostParams("code", code);
        param.addPostParams("user_id", user.getUser_id());
        loader.addLoadParam(param);
        // The list size before loading is the index this call's answer will have, since got keeps
        // every earlier broadcast.
        int before = got.size();
        loader.loadResource();
        return StandIn.next(got, before);
    }

    @Test
    public void bindInviteCodeOutcomes() throws Exception {
        Application app = StandIn.start();
        CouponUser user = login(app, "tb_bind_test");
        List<Intent> got = StandIn.record(app, BindInviteCodeLoader.getInstance(app, user).getAction());

        Intent unknown = bind(app, user, "NOPE00", got);
        assertFalse(unknown.getBooleanExtra("baseloader_status", true));
        assertEquals("邀请码不存在", unknown.getStringExtra("message"));
        // Order matters here. The unknown code and the user's own code fail without binding, so
        // FRIEND can still be bound afterward, and a second code after that is refused.
        assertEquals("不能填写自己的邀请码", bind(app, user, user.getInvitation_code(), got).getStringExtra("message"));

        assertTrue(bind(app, user, "FRIEND", got).getBooleanExtra("baseloader_status", false));
        // getMoney is a double, so it is compared within 0.001.
        assertEquals(5.0, BindInviteCodeLoader.getInstance(app, user).getMoney(), 0.001);
        assertEquals("FRIEND", CouponAccountManager.getInstance(app).getCouponUser().getFriend_code());
        assertEquals("您已经绑定过邀请码", bind(app, user, "OTHER2", got).getStringExtra("message"));
    }

    private RebateRecord apply(Application app, CouponUser user, String order, List<Intent> got) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("order_num", order);
        int before = got.size();
        // The first argument is null; params alone carry user_id and order_num.
        ApplyRebateLoader.getInstance(app).loadResource(null, params);
        assertTrue(StandIn.next(got, before).getBooleanExtra("baseloader_status", false));
        return (RebateRecord) ApplyRebateLoader.getInstance(app).get();
    }

    @Test
    public void applyRebateByOrder() throws Exception {
        Application app = StandIn.start();
        CouponUser user = login(app, "tb_apply_test");
        List<Intent> got = StandIn.record(app, ApplyRebateLoader.getInstance(app).getAction());
        // Statuses checked: a first claim gives 1 with an empty msg_id, and a repeat gives 0 with
        // msg_id "applied". An order another user holds gives 3, and an unknown number gives 2
        // with is_true 2.
        RebateRecord claimed = apply(app, user, "1000000001", got);
        assertEquals(1, claimed.getStatus());
        assertEquals("", claimed.getMsg_id());
        RebateRecord again = apply(app, user, "1000000001", got);
        assertEquals(0, again.getStatus());
        assertEquals("applied", again.getMsg_id());
        RebateRecord others = apply(app, user, "1000000011", got);
        assertEquals(3, others.getStatus());
        assertEquals("该订单已被其他用户申请", others.getFailure_info());
        RebateRecord unknown = apply(app, user, "999", got);
        assertEquals(2, unknown.getStatus());
        assertEquals(2, unknown.getIs_true());
    }

    @Test
    public void incomeSumsTheReportedOrders() throws Exception {
        Application app = StandIn.start();
        CouponUser user = login(app, "tb_income_test");
        List<Intent> trades = StandIn.record(app, GoodsTradeLoader.getInstance(app).getAction());
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("taobao_id", user.getTaobao_id());
        // order_num is sent as bracketed text listing two order numbers, which the income check
        // later counts as 2 orders.
        params.put("order_num", "[1000000002, 1000000005]");
        GoodsTradeLoader.getInstance(app).loadWithParams(params);
        assertTrue(StandIn.next(trades, 0).getBooleanExtra("baseloader_status", false));

        IncomeLoader income = IncomeLoader.getInstance(app);
        List<Intent> got = StandIn.record(app, income.getAction());
        income.setUserId(user.getUser_id());
        // setUserId is called before loadResource so that the load is made for this test's user.
        income.loadResource();
        // The broadcast is awaited only for timing; its extras are not checked.
        StandIn.next(got, 0);
        IncomeSnapshot snapshot = income.getMemorySnapshot();
        assertEquals(2, snapshot.getOrderCount());
        assertTrue(snapshot.getFlMoney() > 0);
        assertTrue(snapshot.getWaitMoney() > 0);
    }
}
