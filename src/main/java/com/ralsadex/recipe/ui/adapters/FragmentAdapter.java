/*
 * Supplies the four pages of a ViewPager, creating a new fragment for positions 0 to 3 in fixed
 * order.
 */
package com.ralsadex.recipe.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralsadex.recipe.ui.fragments.FoodPlazaFragment;
import com.ralsadex.recipe.ui.fragments.MyFragment;
import com.ralsadex.recipe.ui.fragments.ShowTimeFragment;
import com.ralsadex.recipe.ui.fragments.VedioFragment;
import com.ralsadex.recipe.ui.fragments.base.BaseFragment;

public class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment for a position is not already held
     * by the FragmentManager, so each page is created once and then reused.
     */
    @Override
    public Fragment getItem(int id) {
        BaseFragment fragment = null;

        // Positions outside 0 to 3 leave fragment null; a count of 4 keeps the pager from asking
        // for them.
        switch (id) {

            case 0:
                fragment = new ShowTimeFragment();
                break;
            case 1:
                fragment = new FoodPlazaFragment();
                break;
            case 2:
                fragment = new VedioFragment();
                break;
            case 3:
                fragment = new MyFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
