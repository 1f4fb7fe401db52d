/*
 * Lists works as image-and-name rows. getViewHolder inflates or reuses a row and leaves that row's
 * holder in the viewHolder field, which getView then fills from the entry at that position.
 * Because the two calls share that field, they must run in this order for each row. The img field
 * holds comma-separated picture addresses, and only the first is shown.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.List;

public class MyWorksAdapter extends BaseAdapter {
    private List<MyWorksEntity> myWorkList = null;
    private Context context;
    /**
     * Per-row state shared between getViewHolder and getView; it is valid only for the row
     * currently being bound.
     */
    private MyWorksEntity myWorksEntity;
    private ViewHolder viewHolder;

    public MyWorksAdapter(Context mContext){
        context = mContext;
    }
    @Override
    public int getCount() {
        return myWorkList == null ? 0 : myWorkList.size();
    }

    @Override
    public MyWorksEntity getItem(int position) {
        return myWorkList.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_works, null);
            viewHolder = new ViewHolder();
            viewHolder.foodCollectionImg = (AsyncImageView) convertView.findViewById(R.id.food_collection_img);
            viewHolder.foodCollectionName = (TextView) convertView.findViewById(R.id.food_collection_name);
            convertView.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder)convertView.getTag();
            // A reused row first gets the placeholder drawable, so the previous entry's picture
            // does not linger while the new one loads.
            viewHolder.foodCollectionImg.setImageDrawable(context.getResources().getDrawable(R.drawable.court_four));
        }
        
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = getViewHolder(convertView, position);

        myWorksEntity = myWorkList.get(position);

        String img = myWorksEntity.img;
        // Example: "a.jpg,b.jpg" splits into two parts and a.jpg is displayed; a string with no
        // comma yields one part, the whole string.
        String[] imgs = img.split(",");
        if ( imgs != null && imgs.length > 0 ) {
            this.viewHolder.foodCollectionImg.displayImage(imgs[0]);
            this.viewHolder.foodCollectionName.setText(myWorksEntity.name);
        }

        return rowView;
    }

    /**
     * Stores the reference without redrawing.
     */
    public void setData(List<MyWorksEntity> myWorks) {
        this.myWorkList = myWorks;
    }
}
