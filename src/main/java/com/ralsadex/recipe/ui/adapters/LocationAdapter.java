/*
 * Shows locations in a list, one row per entry with its name, address and a check mark visible
 * only when the entity reports itself checked. The caller supplies the list with setData. The
 * adapter keeps no selection of its own, so changing which location is checked means updating the
 * entities and then refreshing the list.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.LocationEntity;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

    private List<LocationEntity> dataList = null;
    private Context context;
    public LocationAdapter(Context mContext){
        context = mContext;
    }
    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public LocationEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Rows are inflated once and reused; no holder is cached, so the views are looked up again
        // on every bind.
        if (  convertView == null ) {
            
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_location, null);
        }

        TextView name = (TextView)convertView.findViewById(R.id.location_name);
        TextView address = (TextView)convertView.findViewById(R.id.location_address);
        ImageView checked = (ImageView)convertView.findViewById(R.id.checked_img);
        // Both branches are needed because a recycled row may still show the previous entry's
        // check mark.
        if ( dataList.get(position).isChecked() ) {
            checked.setVisibility(View.VISIBLE);
        } else {
            checked.setVisibility(View.GONE);
        }
        name.setText(dataList.get(position).getName());
        address.setText(dataList.get(position).getAddress());
        
        return convertView;
    }

    /**
     * Stores the reference only; the caller must request a redraw.
     */
    public void setData(List<LocationEntity> dataList){
        this.dataList = dataList;
    }
}
