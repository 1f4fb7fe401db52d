/*
 * Lists plaza recipes as picture-and-name rows. getView gets a row from getViewHolder, which
 * leaves the row's holder in the viewHolder field. getView then stores the entry in foodCourtInfo,
 * and showFoodInfo binds the two fields together. All three steps share those fields, so they must
 * finish for one row before the next row starts.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.RecipeInfo;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.List;

public class PlazaListAdapter extends BaseAdapter {
    private List<RecipeInfo> foodCourtInfosList = null;
    private Context context;
    /**
     * Per-bind state shared by getViewHolder, getView and showFoodInfo.
     */
    private ViewHolder viewHolder;
    private RecipeInfo foodCourtInfo;
    public PlazaListAdapter(Context mContext){
        context = mContext;
    }
    @Override
    public int getCount() {
        return foodCourtInfosList == null ? 0 : foodCourtInfosList.size();
    }

    @Override
    public RecipeInfo getItem(int position) {
        return foodCourtInfosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
    	AsyncImageView foodCollectionImg = null;
            TextView foodCollectionName = null;
    }

    private View getViewHolder(View convertView, int position) {

        if ( convertView == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_food_plaza, null);
            viewHolder = new ViewHolder();
            viewHolder.foodCollectionImg = (AsyncImageView) convertView.findViewById(R.id.food_collection_img);
            viewHolder.foodCollectionName = (TextView) convertView.findViewById(R.id.food_collection_name);
            convertView.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder)convertView.getTag();
            // A reused row is reset to the placeholder drawable so the previous recipe's picture
            // is not shown while the new one loads.
            viewHolder.foodCollectionImg.setImageDrawable(context.getResources().getDrawable(R.drawable.court_four));
        }
        
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = getViewHolder(convertView, position);

        foodCourtInfo = foodCourtInfosList.get(position);

        showFoodInfo();

        return rowView;
    }



    /**
     * Reads the fields set by the preceding getViewHolder and getView steps; on its own it would
     * bind whichever row was handled last.
     */
    private void showFoodInfo() {
        viewHolder.foodCollectionImg.displayImage(foodCourtInfo.getPic());
        viewHolder.foodCollectionName.setText(foodCourtInfo.getName());
    }

    /**
     * Stores the reference without redrawing.
     */
    public void setData(List<RecipeInfo> foodCourtInfosList) {
        this.foodCourtInfosList = foodCourtInfosList;
    }
}
