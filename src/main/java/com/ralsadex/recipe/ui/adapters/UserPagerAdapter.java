/*
 * Supplies the two pages of the user screen: position 0 builds a CollectionFragment and position 1
 * a MyWorksFragment, with TAB_COUNT fixing the page count.
 */
package com.ralsadex.recipe.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralsadex.recipe.ui.fragments.CollectionFragment;
import com.ralsadex.recipe.ui.fragments.MyWorksFragment;
import com.ralsadex.recipe.ui.fragments.base.BaseFragment;

/**
 * User首页适配器
 * 
 */
public class UserPagerAdapter extends FragmentPagerAdapter {

    public static final int TAB_COUNT = 2;
    
    public UserPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int id) {
        
        // Any position other than 0 or 1 yields null; getCount keeps the pager within 0..1.
        BaseFragment fragment = null;
        switch (id) {

            case 0:
                fragment = new CollectionFragment();
                break;
            case 1:
            	fragment =new MyWorksFragment();
            	break;
        }
        
        return fragment;
    }

    @Override
    public int getCount() {

        return TAB_COUNT;
    }
    
    
}
