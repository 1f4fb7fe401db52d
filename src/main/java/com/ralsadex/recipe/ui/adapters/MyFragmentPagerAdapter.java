/*
 * Shows the fragments of a list given at construction, one page per fragment, in list order.
 */
package com.ralsadex.recipe.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the given fragments, in list order.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        // Held by reference, so later changes to the list affect the pager only after
        // notifyDataSetChanged.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int id) {
        // The page index is used directly as the list index.
        return fragmentList.get(id);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an exception.
        return fragmentList == null ? 0 : fragmentList.size();
    }

}
