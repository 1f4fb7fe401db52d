/*
 * Binds search results to list rows, each showing a recipe picture, name, main ingredients, author
 * nickname and two counts formatted from string resources. The list comes from the constructor or
 * from setData. getView reads it by position and reuses inflated rows through a ViewHolder kept in
 * the row's tag.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.SearchEntity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private Context context = null;

    private List<SearchEntity> searchList = null;

    public SearchAdapter(Context mContext) {
        context = mContext;
    }

    public SearchAdapter(Context mContext, List<SearchEntity> searchList) {
        context = mContext;
        this.searchList = searchList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return searchList == null ? 0 : searchList.size();
    }

    @Override
    public SearchEntity getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search, null);
            viewHolder = new ViewHolder();
            viewHolder.foodSearchImg = (AsyncImageView) convertView.findViewById(R.id.food_search_img);
            viewHolder.foodMenuMame = (TextView) convertView.findViewById(R.id.food_menu_name);
            viewHolder.foodAuthor = (TextView) convertView.findViewById(R.id.author);
            viewHolder.foodIngredients = (TextView) convertView.findViewById(R.id.food_ingredients);
            viewHolder.makeFoodNumber = (TextView) convertView.findViewById(R.id.somebody_work);
            viewHolder.makeFoodParise = (TextView) convertView.findViewById(R.id.somebody_praise);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A reused row still holds the previous result's picture, so it is set back to the
            // default drawable before the new image is requested.
            viewHolder.foodSearchImg.setImageDrawable(context.getResources().getDrawable(R.drawable.search_img_default));
        }

        SearchEntity search = searchList.get(position);
        viewHolder.foodMenuMame.setText(search.name);
        viewHolder.foodIngredients.setText(search.mainIngres);
        viewHolder.foodAuthor.setText(search.nickname);
        viewHolder.foodSearchImg.displayImage(search.mainImg);
        // The string resources are format patterns; doneNumber and likeNumber are filled into
        // them.
        viewHolder.makeFoodNumber.setText(String.format(context.getString(R.string.text_somebody_work), search.doneNumber));
        viewHolder.makeFoodParise.setText(String.format(context.getString(R.string.text_somebody_parise), search.likeNumber));

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        AsyncImageView foodSearchImg = null;

        TextView foodAuthor = null;

        TextView foodMenuMame = null;

        TextView foodIngredients = null;

        TextView makeFoodNumber = null;

        TextView makeFoodParise = null;
    }

    public void setData(List<SearchEntity> searchList) {
        // A null argument is ignored, so the old list stays and no refresh happens; otherwise the
        // new list replaces the old one and notifyDataSetChanged makes the list redraw.
        if (searchList != null) {
            this.searchList = searchList;
            notifyDataSetChanged();
        }
    }
}
