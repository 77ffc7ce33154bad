/*
 * Builds a ViewPager, its adapter and a TabLayout from one list of pages, where each Page gives
 * the fragment, the tab title and an icon. setupViewPager must run after setContentView has put
 * the viewpager and tabs views in place. The activity registers itself as the pager's listener;
 * its callbacks are empty here, so subclasses override them to react to page changes.
 */
package com.my.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.coupon.R;

import java.util.List;

/**
 * A screen of fragment pages under tabs with an icon and a title each.
 */
public class TabActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public static class Page {
        final String title;
        final int iconRes;
        final Fragment fragment;

        public Page(String title, int iconRes, Fragment fragment) {
            this.title = title;
            this.iconRes = iconRes;
            this.fragment = fragment;
        }
    }

    private ViewPager mViewPager;

    public void setupViewPager(final List<Page> pages) {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // This keeps every page but the visible one alive. For example, 4 pages give a limit of 3,
        // and 1 or 0 pages give max(1, 0) or max(1, -1), which is 1.
        mViewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The same fragment instances from the list are returned. FragmentPagerAdapter
                // only asks for one when no fragment is already attached for that position.
                return pages.get(position).fragment;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).title;
            }
        });
        mViewPager.addOnPageChangeListener(this);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per page from getPageTitle. The tabs must exist
        // before the loop below sets custom views on them.
        tabs.setupWithViewPager(mViewPager);
        for (int i = 0; i < pages.size(); i++) {
            View tab = View.inflate(this, R.layout.item_main_tab, null);
            ((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(pages.get(i).iconRes);
            ((TextView) tab.findViewById(R.id.tab_title)).setText(pages.get(i).title);
            // getTabAt(i) relies on the tabs matching the pages one to one. The inflated
            // icon-and-title view replaces the default tab content.
            tabs.getTabAt(i).setCustomView(tab);
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
