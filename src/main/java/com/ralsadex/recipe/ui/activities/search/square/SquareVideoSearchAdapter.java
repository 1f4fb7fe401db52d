/*
 * Binds SearchEntity video results to list rows that show a picture, a name, a description and a
 * formatted publish time. The list comes either from the constructor or from setData, which the
 * video fragment calls after every reply with its own growing list. Rows use the holder pattern,
 * so recycled views skip the findViewById lookups.
 */
package com.ralsadex.recipe.ui.activities.search.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.base.utils.DateUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.SearchEntity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.List;

public class SquareVideoSearchAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SearchEntity> searchVideoList = null;

    public SquareVideoSearchAdapter(Context mContext) {
        context = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public SquareVideoSearchAdapter(Context mContext, List<SearchEntity> searchVideoList) {
        context = mContext;
        inflater = LayoutInflater.from(mContext);
        this.searchVideoList = searchVideoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return searchVideoList == null ? 0 : searchVideoList.size();
    }

    @Override
    public SearchEntity getItem(int position) {
        return searchVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_square_video_search, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.foodSearchImg = (AsyncImageView) convertView.findViewById(R.id.food_search_img);
            viewHolder.foodMenuMame = (TextView) convertView.findViewById(R.id.food_menu_name);
            viewHolder.foodIngredients = (TextView) convertView.findViewById(R.id.food_ingredients);
            viewHolder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Reset the recycled image before the new one loads
            viewHolder.foodSearchImg.setImageDrawable(context.getResources().getDrawable(R.drawable.search_img_default));
        }

        // Every call rebinds all four views from the entity at this position, so a recycled row
        // keeps no text from its previous item. createTime is converted by
        // DateUtils.unixTimestampToDate and placed into the text_publish_time format string.
        SearchEntity search = searchVideoList.get(position);
        viewHolder.foodMenuMame.setText(search.name);
        viewHolder.foodIngredients.setText(search.description);
        viewHolder.publishTime.setText(String.format(context.getString(R.string.text_publish_time), DateUtils.unixTimestampToDate(search.createTime)));
        viewHolder.foodSearchImg.displayImage(search.picUrl);
        return convertView;
    }

    static class ViewHolder {
        AsyncImageView foodSearchImg = null;
        TextView foodMenuMame = null;
        TextView foodIngredients = null;
        TextView publishTime = null;
    }

    /**
     * A null list is ignored and the previous data stays shown. Otherwise the caller's list
     * reference itself is kept, so the caller's later changes to it appear after the next
     * notifyDataSetChanged.
     */
    public void setData(List<SearchEntity> searchVideoList) {
        if (searchVideoList != null) {
            this.searchVideoList = searchVideoList;
            this.notifyDataSetChanged();
        }
    }

}
