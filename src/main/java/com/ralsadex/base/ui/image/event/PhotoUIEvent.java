/*
 * Event carrying a title text and the index of the shown photo.
 */
package com.ralsadex.base.ui.image.event;

import com.ralsadex.base.http.AsyncDataEvent;

public class PhotoUIEvent extends AsyncDataEvent{
    public String textContent;
    public int position;
}
