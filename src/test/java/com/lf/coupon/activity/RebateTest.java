/*
 * Exercises the apply-rebate screen and the rebate list. submit fills the order field and clicks
 * submit; apply opens the screen as the my-tab row does and submits at once. Answers come back
 * asynchronously, so tests wait with StandIn.until for the success or fail panel, and loader
 * broadcasts are captured with StandIn.record to know when a load happened or to show none did.
 * Tests that reach the server log a Taobao user in first, each under its own name.
 */
package com.lf.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RebateTest extends AppTest {
    private static void submit(ApplyRebateActivity activity, String order) {
        ((EditText) activity.findViewById(R.id.activity_applyrebate_editorder)).setText(order);
        activity.findViewById(R.id.activity_applyrebate_submit).performClick();
    }

    /** The apply-rebate screen as the "my" tab opens it, with that order number submitted. */
    private static ApplyRebateActivity apply(String order) {
        Intent open = StandIn.myTabRow(R.id.row_apply_rebate);
        ApplyRebateActivity activity = Robolectric.buildActivity(ApplyRebateActivity.class, open).setup().get();
        submit(activity, order);
        return activity;
    }

    @Test
    public void rebateScreenListsTheClaimMadeFromItsApplyButtonWhenBackInFront() {
        StandIn.loginTaobao("tb_rebate_screen");
        Application app = RuntimeEnvironment.getApplication();
        // Recording starts before the screen opens so its first load is not missed; next(loaded,
        // 0) then waits for that load.
        List<Intent> loaded = StandIn.record(app, RebateRecordFenYeLoader.getInstance(app).getAction());
        ActivityController<RebateActivity> screen = Robolectric.buildActivity(RebateActivity.class, StandIn.myTabRow(R.id.row_rebate)).setup();
        RebateActivity rebate = screen.get();
        StandIn.next(loaded, 0);
        ListView list = (ListView) rebate.findViewById(R.id.rebate_list);
        // A newly logged-in user starts with no records.
        assertEquals(0, list.getAdapter().getCount());

        rebate.findViewById(R.id.rebate_apply).performClick();
        Intent open = shadowOf(rebate).getNextStartedActivity();
        // Pausing and stopping the list screen mirrors leaving it for the apply screen its button
        // started; the restart below brings it back to the front.
        screen.pause().stop();
        ApplyRebateActivity activity = Robolectric.buildActivity(ApplyRebateActivity.class, open).setup().get();
        submit(activity, "1000000004");
        View success = activity.findViewById(R.id.layout_activity_applyrebate_success);
        StandIn.until(() -> success.getVisibility() == View.VISIBLE);
        activity.finish();
        // Coming back to the front must reload the records, so the claim for 1000000004 appears as
        // the single row and the empty view is hidden.
        screen.restart().start().resume();
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("1000000004", ((RebateRecord) list.getAdapter().getItem(0)).getOrder_num());
        assertEquals(View.GONE, rebate.findViewById(R.id.rebate_empty).getVisibility());
    }

    @Test
    public void goodNumberAfterAFailedOneShowsOnlyTheSuccess() {
        StandIn.loginTaobao("tb_rebate_other");
        // 1000000012 is refused, with the reason shown in the fail panel.
        ApplyRebateActivity activity = apply("1000000012");
        View fail = activity.findViewById(R.id.layout_activity_applyrebate_fail);
        StandIn.until(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals("该订单已被其他用户申请",
                ((TextView) activity.findViewById(R.id.layout_activity_applyrebate_fail_reason)).getText().toString());
        // A second submit from the same screen with 1000000008 succeeds, and the earlier fail
        // panel must be hidden again rather than shown beside the success.
        submit(activity, "1000000008");
        View success = activity.findViewById(R.id.layout_activity_applyrebate_success);
        StandIn.until(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fail.getVisibility());
    }

    @Test
    public void emptyOrderNumberShowsTheToastAndSendsNothing() {
        StandIn.loginTaobao("tb_rebate_empty");
        // Broadcasts for the apply loader's action are recorded so the test can show no request
        // was sent.
        List<Intent> sent = StandIn.record(RuntimeEnvironment.getApplication(), ApplyRebateLoader.getInstance(RuntimeEnvironment.getApplication()).getAction());
        ApplyRebateActivity activity = apply("");
        assertEquals(activity.getString(R.string.activity_applyrebate_typeorderid), ShadowToast.getTextOfLatestToast());
        // Settling for 500 gives any stray request time to broadcast before the list is checked to
        // be empty.
        StandIn.settle(500);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void reminderShowsOnTheFirstOpenOnly() {
        // Opened with no intent and no user; the first open must show the reminder dialog.
        Robolectric.buildActivity(ApplyRebateActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_copy_command_secondbtn) != null);
        // The number of shown dialogs before the second open; an unchanged count means no reminder
        // appeared the second time.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ApplyRebateActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
