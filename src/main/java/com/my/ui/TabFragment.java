/*
 * Child-pager form of the tab screen: the page fragments are attached through this fragment's
 * child fragment manager. The pager and tabs are looked up in the fragment's own view each time
 * they are asked for, not kept. setupViewPager therefore needs the view to exist, and getFragment
 * needs setupViewPager to have run.
 */
package com.my.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lf.coupon.R;

import java.util.List;

/**
 * A fragment of child fragment pages under tabs.
 */
public class TabFragment extends Fragment implements ViewPager.OnPageChangeListener {
    public static class Page {
        final String title;
        final Fragment fragment;

        public Page(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    /**
     * Stays null until setupViewPager runs.
     */
    private List<Page> mPages;

    public void setupViewPager(final List<Page> pages) {
        mPages = pages;
        ViewPager viewPager = getViewPager();
        // getChildFragmentManager ties the page fragments to this fragment's lifecycle rather than
        // to the activity's.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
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
        viewPager.addOnPageChangeListener(this);
        getTabLayout().setupWithViewPager(viewPager);
    }

    public TabLayout getTabLayout() {
        // getView() is null before the view is created and after it is destroyed, and then this
        // throws NullPointerException.
        return (TabLayout) getView().findViewById(R.id.tabs);
    }

    public ViewPager getViewPager() {
        return (ViewPager) getView().findViewById(R.id.viewpager);
    }

    /**
     * Throws if it is called before setupViewPager, or with a position outside the list.
     */
    public Fragment getFragment(int position) {
        return mPages.get(position).fragment;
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
