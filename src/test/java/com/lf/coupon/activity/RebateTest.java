package com.lf.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RebateTest extends AppTest {
    private static ApplyRebateActivity apply(String order) {
        ApplyRebateActivity activity = Robolectric.buildActivity(ApplyRebateActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_applyrebate_editorder)).setText(order);
        activity.findViewById(R.id.activity_applyrebate_submit).performClick();
        return activity;
    }

    @Test
    public void unclaimedOrderSucceedsAndIsListedOnTheRebateScreen() {
        StandIn.loginTaobao("tb_rebate_screen");
        ApplyRebateActivity activity = apply("1000000004");
        View success = activity.findViewById(R.id.layout_activity_applyrebate_success);
        StandIn.until(() -> success.getVisibility() == View.VISIBLE);

        RebateActivity rebate = Robolectric.buildActivity(RebateActivity.class).setup().get();
        ListView list = (ListView) rebate.findViewById(R.id.rebate_list);
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("1000000004", ((RebateRecord) list.getAdapter().getItem(0)).getOrder_num());
        assertEquals(View.GONE, rebate.findViewById(R.id.rebate_empty).getVisibility());
    }

    @Test
    public void orderOfAnotherUserShowsTheServersReason() {
        StandIn.loginTaobao("tb_rebate_other");
        ApplyRebateActivity activity = apply("1000000012");
        View fail = activity.findViewById(R.id.layout_activity_applyrebate_fail);
        StandIn.until(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals("该订单已被其他用户申请",
                ((TextView) activity.findViewById(R.id.layout_activity_applyrebate_fail_reason)).getText().toString());
    }

    @Test
    public void emptyOrderNumberShowsTheToastAndSendsNothing() {
        StandIn.loginTaobao("tb_rebate_empty");
        List<Intent> sent = StandIn.record(RuntimeEnvironment.getApplication(), ApplyRebateLoader.getInstance(RuntimeEnvironment.getApplication()).getAction());
        ApplyRebateActivity activity = apply("");
        assertEquals(activity.getString(R.string.activity_applyrebate_typeorderid), ShadowToast.getTextOfLatestToast());
        StandIn.settle(500);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void reminderShowsOnTheFirstOpenOnly() {
        Robolectric.buildActivity(ApplyRebateActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_copy_command_secondbtn) != null);
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ApplyRebateActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
