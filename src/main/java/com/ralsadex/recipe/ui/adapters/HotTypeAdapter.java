/*
 * Lists FoodType entries as text rows, each showing the category name. Recycled rows reuse the
 * TextView found at inflation through the ViewHolder kept as the row's tag. The list comes from
 * the constructor or setData and is held by reference, and a null list gives an empty adapter.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.FoodType;

import java.util.ArrayList;
import java.util.List;

public class HotTypeAdapter extends BaseAdapter {

	private List<FoodType> foodTagList = null;

	private Context context;
	
	private ViewHolder viewHolder;

	public HotTypeAdapter(Context mContext) {
		this.context = mContext;
	}
	
	/**
	 * The given list is kept as is, not copied, so the caller's later changes to it are seen by
	 * this adapter.
	 */
	public HotTypeAdapter(Context mContext, ArrayList<FoodType> foodTagInfoList) {
		this.context = mContext;
		this.foodTagList = foodTagInfoList;
	}
	
	/**
	 * The old list is cleared only when a new one is given. Passing the very list already held
	 * keeps it as is. Passing null keeps the old contents but drops the
	 * reference.
	 */
	public void setData(List<FoodType> foodInfoList) {
		if (foodTagList != null && foodInfoList != null && foodTagList != foodInfoList) {
			this.foodTagList.clear();
		}
		this.foodTagList = foodInfoList;
	}

	@Override
	public int getCount() {
		return foodTagList == null ? 0 : foodTagList.size();
	}

	@Override
	public String getItem(int position) {
		// Returns the category text rather than the FoodType itself.
		return foodTagList.get(position).getCategory();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.hot_type_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.hotTypeName = (TextView) convertView
					.findViewById(R.id.hot_type_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The position must be within the list; the row shows the same category string that
		// getItem returns.
		viewHolder.hotTypeName.setText((foodTagList.get(position)
				.getCategory()));
		return convertView;
	}

	static class ViewHolder {
		TextView hotTypeName = null;
	}
}
