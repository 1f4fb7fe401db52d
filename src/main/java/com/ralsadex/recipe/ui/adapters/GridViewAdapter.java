/*
 * Shows an array of image strings in a grid, one AsyncImageView per cell, with cells recycled
 * through a ViewHolder kept as the cell's tag.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ViewHolder viewHolder;

    private String[] list;

    public GridViewAdapter(Context context, String[] list) {
        this.mContext = context;
        // The array is cloned, so later changes to the caller's array do not alter the grid; the
        // array itself must not be null.
        this.list = list.clone();
    }

    public  int getCount() {
        return list.length;
    }

    public Object getItem(int index) {
        return list[index];
    }

    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot tell cells apart; use the position instead.
        return 0;
    }

    private View getViewHolder(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_home_page_gridview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.showImg = (AsyncImageView) convertView.findViewById(R.id.show_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getViewHolder(convertView, position);
        // The string at the position is handed to displayImage unchanged.
        viewHolder.showImg.displayImage(this.list[position]);
        return convertView;
    }

    static class ViewHolder {
        AsyncImageView showImg = null;
    }
}
