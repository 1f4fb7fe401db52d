/*
 * Binds a list of FoodType entries to rows, each showing the type's image through AsyncImageView
 * and its category text. The list comes from the constructor or setData and is held by reference.
 * setData does not notify observers, so the caller must call notifyDataSetChanged afterwards. Rows
 * are recycled through a ViewHolder stored as the row view's tag, so child views are looked up
 * only once per inflated row.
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
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.List;

public class ClassificationAdapter extends BaseAdapter {
	private List<FoodType> foodInfosList = null;

	private Context context;

	private FoodType foodTypeInfo;

	public ClassificationAdapter(Context mContext,List<FoodType> foodList) {
		this.context = mContext;
		this.foodInfosList = foodList;
	}
	
	/**
	 * The previously held list, if a different object, is cleared before being replaced, so any other holder of that list
	 * object sees it emptied.
	 */
	public void setData(List<FoodType> foodList) {
		if (this.foodInfosList != null && this.foodInfosList != foodList) {
			this.foodInfosList.clear();
		}
		this.foodInfosList = foodList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, including one set through setData(null), which also clears
		// the previously held list.
		return foodInfosList == null ? 0 : foodInfosList.size();
	}

	@Override
	public FoodType getItem(int position) {
		return this.foodInfosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the same layout, so a single view type lets any recycled row be reused
		// for any position.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.classification_item, null);
				viewHolder = new ViewHolder();
				viewHolder.collectionImg = (AsyncImageView) convertView
						.findViewById(R.id.food_collection_img);
				viewHolder.collectionName = (TextView) convertView
						.findViewById(R.id.food_collection_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		foodTypeInfo = this.foodInfosList.get(position);

			viewHolder.collectionImg.displayImage(foodTypeInfo.getImage());
			viewHolder.collectionName.setText(foodTypeInfo.getCategory());

		return convertView;
	}

	static class ViewHolder {
		AsyncImageView collectionImg = null;
		TextView collectionName = null;
	}
}
