/*
 * Drives shared UI pieces under Robolectric. Each test builds a bare host activity, gives one
 * component a known input and then checks its views, its dialog or the intent it starts. The paged
 * goods list is driven by goToLoad and onLoad and judged by its item count and its footer text.
 * The dialog manager is shown and cancelled under the same id string. The share grid turns one
 * tile click into a send intent, and a welcome subclass shows that leaving the splash waits for a
 * named progress.
 */
package com.lf.view.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.activity.BaseWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiFrameworkTest extends AppTest {
    /**
     * Scrolls to the last adapter position, then measures and lays out at a fixed 1080 by 1920.
     * RecyclerView creates and binds child rows only during layout, so without this the footer's
     * base_load_text view would not exist for findViewById to find. Assumes a non-empty adapter,
     * since zero items gives a scroll target of -1.
     */
    private static String footerText(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView text = (TextView) list.findViewById(com.lf.base.R.id.base_load_text);
        return text.getText().toString();
    }

    @Test
    public void pagedListShowsPagesThenTheNoMoreFooter() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoodsFragment fragment = new GoodsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LoadParam param = new LoadParam();
        param.addParams("from_where", "list_test");
        fragment.goToLoad(param);
        // The first page must hold exactly 20 items, and while more pages remain the footer shows
        // the loading string.
        StandIn.until(() -> fragment.getItemCounts() == 20);
        assertEquals(activity.getString(R.string.data_load_loading), footerText(fragment.getRecyclerView()));
        // an updated item keeps its row
        Object first = fragment.getItem(0);
        fragment.updateItem(first);
        assertEquals(20, fragment.getItemCounts());
        assertEquals(first, fragment.getItem(0));
        // Each onLoad asks for the next page. The second page brings the total to 40, and the
        // third only has to add something beyond 40, after which the footer must switch to the
        // no-more string.
        fragment.onLoad();
        StandIn.until(() -> fragment.getItemCounts() == 40);
        fragment.onLoad();
        StandIn.until(() -> fragment.getItemCounts() > 40);
        assertEquals(activity.getString(R.string.base_load_no_more), footerText(fragment.getRecyclerView()));
    }

    @Test
    public void dialogSetsTextsAndRoutesClicksWithItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View layout = View.inflate(activity, R.layout.dialog_copy_command, null);
        HashMap<Integer, String> texts = new HashMap<>();
        texts.put(R.id.dialog_copy_command_firstbtn, "first");
        // A null text leaves the button's text from the layout in place, as the assertion below
        // checks against that layout string resource.
        texts.put(R.id.dialog_copy_command_secondbtn, null);
        final List<String> clicks = new ArrayList<>();
        // onShow takes the caller's inflated layout, the id-to-text map, a dialog id string and a
        // listener. The listener gets the clicked view and that same id, recorded here as
        // viewId:dialogId.
        DialogManager.getDialogManager().onShow(activity, layout, texts, "dialog_a", new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String dialogId) {
                clicks.add(view.getId() + ":" + dialogId);
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("first", ((TextView) layout.findViewById(R.id.dialog_copy_command_firstbtn)).getText().toString());
        assertEquals(activity.getString(R.string.dialog_copy_command_secondbtn),
                ((TextView) layout.findViewById(R.id.dialog_copy_command_secondbtn)).getText().toString());
        layout.findViewById(R.id.dialog_copy_command_secondbtn).performClick();
        assertEquals(Collections.singletonList(R.id.dialog_copy_command_secondbtn + ":dialog_a"), clicks);
        // The dialog is closed by the same id string it was shown with.
        DialogManager.getDialogManager().onCancel(activity, "dialog_a");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareTileSendsTheBeanToThePlatformsPackage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The grid is built directly with a null attribute set and limited to one platform, so
        // adapter position 0 is that platform's tile.
        ShareGridView grid = new ShareGridView(activity, null);
        grid.setShareChannel(Collections.singletonList(SharePlatform.WX_LOCAL));
        ShareBean bean = new ShareBean();
        bean.setContent("good goods");
        bean.setUrl("http://127.0.0.1:8090/s/abc");
        grid.setShareBean(bean);
        // performItemClick needs a view for the position, so one is taken from the grid's own
        // adapter.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        // The text extra is the bean's content and url joined by one newline.
        assertEquals("good goods\nhttp://127.0.0.1:8090/s/abc", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A zero short time is set before super.onCreate, and then the target class and one progress
     * name, work, are registered. Leaving the splash must wait until that name is reported done.
     */
    public static class Splash extends BaseWelcomeActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setShortTime(0);
            super.onCreate(savedInstanceState);
            setGoToClass(FragmentActivity.class.getName(), null);
            addLoadProgressName("work");
        }
    }

    @Test
    public void welcomeWaitsForItsProgressBeforeOpeningTheNamedClass() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Idling the main looper runs any delayed posts, so with short time 0 a splash that did
        // not wait on progress would already be finishing here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        splash.loadProgressDone("work");
        assertTrue(splash.isFinishing());
        assertEquals(FragmentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
