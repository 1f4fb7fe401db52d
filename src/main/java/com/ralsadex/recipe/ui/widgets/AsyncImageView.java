/*
 * Thin wrapper that routes both displayImage overloads to one call on the ImageLoader singleton,
 * passing this view as the target. All instances therefore share one loader and its options
 * handling.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralsadex.common.imageloader.core.DisplayImageOptions;
import com.ralsadex.common.imageloader.core.ImageLoader;

/**
 * An ImageView that loads its picture from a URL through the shared ImageLoader, which caches it
 * and cancels the previous load when a recycled row asks for another URL.
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayImage(String url) {
        displayImage(url, null);
    }

    /**
     * A null options object uses the loader's defaults.
     */
    public void displayImage(String url, DisplayImageOptions options) {
        // The view itself is the display target, so the loader needs no other reference to where
        // the picture goes.
        ImageLoader.getInstance().displayImage(url, this, options);
    }
}
