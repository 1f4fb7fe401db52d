/*
 * Collects fragments through addFragment and shows them as pages. The list index of each fragment
 * is its page index.
 */
package com.ralsadex.recipe.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment pages added one by one; the order of addFragment fixes the page indexes.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, so getCount is 0 until the first addFragment.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Add every page before the adapter is given to the pager.
     */
    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int id) {
        // Indexes straight into the list; an index past the last added fragment throws.
        return mFragments.get(id);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

}
