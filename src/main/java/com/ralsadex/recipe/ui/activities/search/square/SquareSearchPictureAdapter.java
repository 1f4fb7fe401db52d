/*
 * Reuses the video search adapter's rows for photo posts. getView lets the parent build and bind
 * the row, then points the row's image at the post's mainImg.
 */
package com.ralsadex.recipe.ui.activities.search.square;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Photo posts found by name, in the rows of the video results. A photo post's cover is its main
 * image, as in the fuzzy search's photo section.
 */
public class SquareSearchPictureAdapter extends SquareVideoSearchAdapter {

    public SquareSearchPictureAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent leaves its ViewHolder as the row's tag, which gives direct access to
        // foodSearchImg; getItem must return an item that has mainImg.
        View view = super.getView(position, convertView, parent);
        ((ViewHolder) view.getTag()).foodSearchImg.displayImage(getItem(position).mainImg);
        return view;
    }

}
