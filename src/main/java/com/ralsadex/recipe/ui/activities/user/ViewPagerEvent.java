/*
 * Event carrying an int type and height for view-pager listeners.
 */
package com.ralsadex.recipe.ui.activities.user;

import com.ralsadex.base.http.AsyncDataEvent;

public class ViewPagerEvent extends AsyncDataEvent {

    public int type;
    public int height;
}
