/*
 * An AsyncDataEvent subclass whose only added payload is a public list of image strings.
 */
package com.ralsadex.recipe.ui.activities.upload;

import com.ralsadex.base.http.AsyncDataEvent;

import java.util.ArrayList;

public class ImageDeleteEvent extends AsyncDataEvent {
    public ArrayList<String> images;
}
