/*
 * Exercises the search, goods list and classification screens under Robolectric, with their data
 * served by the StandIn server. Helpers find the GoodsFragment that a GoodsSortFragment holds in
 * R.id.fragment_content, count goods lists through the whole fragment tree, type a word into the
 * search screen, and host a bare fragment in an activity. Loads finish asynchronously, so every
 * check first waits through StandIn.until, which idles the main looper until the list reaches the
 * expected state. Only then does it assert item by item.
 */
package com.lf.coupon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
import com.my.ui.SearchActivity;
import com.my.ui.TabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class SearchAndGoodsTest extends AppTest {
    /**
     * Returns the list inside the first top-level GoodsSortFragment, or null when the activity has
     * none; the cast throws if that child fragment is of another kind.
     */
    private static GoodsFragment goods(FragmentActivity activity) {
        for (Fragment sorted : activity.getSupportFragmentManager().getFragments()) {
            if (sorted instanceof GoodsSortFragment) {
                return (GoodsFragment) sorted.getChildFragmentManager().findFragmentById(R.id.fragment_content);
            }
        }
        return null;
    }

    /**
     * Counts recursively, so a list nested at any depth counts once. For example, one sort
     * fragment holding one list gives 1, and a second list left behind after recreation would make
     * it 2.
     */
    private static int goodsLists(FragmentManager manager) {
        int count = 0;
        for (Fragment fragment : manager.getFragments()) {
            count += (fragment instanceof GoodsFragment ? 1 : 0) + goodsLists(fragment.getChildFragmentManager());
        }
        return count;
    }

    private static SearchActivity search(String word) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText(word);
        activity.findViewById(R.id.search_go).performClick();
        // Idling runs the work the click posted, so the load has started before the caller looks
        // for the list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void searchShowsMatchingGoodsAndASortReordersThem() {
        SearchActivity activity = search("耳机");
        GoodsFragment list = goods(activity);
        // More than one item is required so that the later ordering check compares at least two
        // goods.
        StandIn.until(() -> list.getItemCounts() > 1);
        for (int i = 0; i < list.getItemCounts(); i++) {
            assertTrue(((GoodsBean) list.getItem(i)).getGoods_name().contains("耳机"));
        }
        int count = list.getItemCounts();
        activity.findViewById(R.id.sort_price).performClick();
        // All three conditions are needed: the sort parameter is set, the same number of items is
        // back, and the ends are in order. The old unsorted list can still be seen while the
        // reload is in flight.
        StandIn.until(() -> "price_asc".equals(list.getLoadParam().getParams().get("sort")) && list.getItemCounts() == count
                && ((GoodsBean) list.getItem(0)).getCoupons_money() <= ((GoodsBean) list.getItem(count - 1)).getCoupons_money());
        for (int i = 1; i < count; i++) {
            assertTrue(((GoodsBean) list.getItem(i - 1)).getCoupons_money() <= ((GoodsBean) list.getItem(i)).getCoupons_money());
        }
    }

    @Test
    public void searchAfterARotationFillsItsOneGoodsList() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change would. The search
        // afterward must fill exactly one goods list, not one per instance.
        screen.recreate();
        SearchActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("耳机");
        activity.findViewById(R.id.search_go).performClick();
        GoodsFragment list = goods(activity);
        StandIn.until(() -> list.getItemCounts() > 1);
        assertEquals(1, goodsLists(activity.getSupportFragmentManager()));
    }

    @Test
    public void filterDrawerNarrowsTheList() {
        SearchActivity activity = search("精选");
        GoodsFragment list = goods(activity);
        // The unfiltered first load is expected to hold exactly 20 goods; after filtering the list
        // must have fewer, but not none.
        StandIn.until(() -> list.getItemCounts() == 20);
        activity.findViewById(R.id.sort_filter).performClick();
        ((CheckBox) activity.findViewById(R.id.filter_tmall)).setChecked(true);
        ((EditText) activity.findViewById(R.id.filter_price_low)).setText("20");
        ((EditText) activity.findViewById(R.id.filter_price_high)).setText("100");
        activity.findViewById(R.id.filter_ok).performClick();
        StandIn.until(() -> "true".equals(list.getLoadParam().getParams().get("is_tmall")) && list.getItemCounts() > 0
                && list.getItemCounts() < 20);
        for (int i = 0; i < list.getItemCounts(); i++) {
            GoodsBean goods = (GoodsBean) list.getItem(i);
            assertEquals("天猫", goods.getShop_type());
            // Both bounds are inclusive, matching the 20 and 100 typed into the price fields.
            assertTrue(goods.getCoupons_money() >= 20 && goods.getCoupons_money() <= 100);
        }
    }

    @Test
    public void emptySearchWordLoadsNothing() {
        // A word of spaces only must not start a load, so the list has no load parameter at all
        // and no items.
        SearchActivity activity = search("  ");
        assertNull(goods(activity).getLoadParam());
        assertEquals(0, goods(activity).getItemCounts());
    }

    @Test
    public void goodsScreenOfACategoryLoadsItWithItsAdzone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class);
        intent.putExtra("title", "数码");
        intent.putExtra("classify_id", "3");
        intent.putExtra("fromwhere", "classification");
        GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        assertEquals("数码", activity.getTitle().toString());
        GoodsFragment list = goods(activity);
        StandIn.until(() -> list.getItemCounts() > 0);
        assertEquals(activity.getString(R.string.ali_pid_classify), list.getLoadParam().getParams().get("adzone_id"));
        // from_where is kept URL-encoded among the parameters, so it is decoded as UTF-8 before
        // comparing.
        assertEquals("classification", URLDecoder.decode(list.getLoadParam().getParams().get("from_where"), "UTF-8"));
        assertEquals("3", list.getLoadParam().getParams().get("classify_id"));

        intent.removeExtra("title");
        // The same intent without the title extra must give an empty title rather than the earlier
        // one.
        GoodsActivity untitled = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        assertEquals("", untitled.getTitle().toString());
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when the test continues.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void homeTabsComeFromTheHomeClassifications() {
        CouponTabListFragment fragment = new CouponTabListFragment();
        FragmentActivity activity = host(fragment);
        // The cast to TabFragment is only to reach getTabLayout; eight is the tab count the served
        // home classifications yield.
        StandIn.until(() -> ((TabFragment) fragment).getTabLayout().getTabCount() == 8);
        assertEquals("精选", fragment.getTabLayout().getTabAt(1).getText().toString());
        // a new view of the same fragment gets its tabs again
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        StandIn.until(() -> fragment.getTabLayout().getTabCount() == 8);
    }

    @Test
    public void classificationShowsEntriesThenGoods() {
        // The fragment depends on classify_list from the remote config, so the test first waits
        // until that config is loaded.
        StandIn.until(() -> Config.getConfig().getString("classify_list") != null);
        ClassificationFragment fragment = new ClassificationFragment();
        host(fragment);
        fragment.goToLoad(new LoadParam());
        StandIn.until(() -> fragment.getItemCounts() > 0);
        // the entries of "7" (6) and "12" (2) above the goods, the footer below
        assertEquals(8, fragment.getRecyclerView().getAdapter().getItemCount() - fragment.getItemCounts() - 1);
        // The LoadParam passed to goToLoad was empty, so classify_id "344" was added by the
        // fragment itself.
        assertEquals("344", fragment.getLoadParam().getParams().get("classify_id"));
    }

    @Test
    public void classificationGridOpensGoods() {
        ClassificationFragment2 fragment = new ClassificationFragment2();
        FragmentActivity activity = host(fragment);
        GridView grid = (GridView) activity.findViewById(R.id.activity_classification_contentview);
        // Six grid cells must exist before clicking; position 2 with id 2 selects the third cell.
        StandIn.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // Only the class of the next started activity is checked, not its extras.
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
    }
}
