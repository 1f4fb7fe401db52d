/*
 * Shows video search results, each row with a picture, a name and a formatted publish time, using
 * the tag-stored holder pattern. setData replaces the results and refreshes, but only when given a
 * non-null list.
 */
package com.ralsadex.recipe.ui.adapters;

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

public class VideoSearchAdapter extends BaseAdapter {
	private List<SearchEntity> searchVideoList = null;
	private Context context;
	private LayoutInflater inflater;

	public VideoSearchAdapter(Context mContext) {
		context = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public VideoSearchAdapter(Context mContext, List<SearchEntity> searchVideoList) {
		context = mContext;
		inflater = LayoutInflater.from(mContext);
		this.searchVideoList = searchVideoList;
	}

	public int getCount() {
		return searchVideoList == null ? 0 : searchVideoList.size();
	}

	public SearchEntity getItem(int position) {
		return searchVideoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_video_search, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.foodSearchImg = (AsyncImageView) convertView.findViewById(R.id.food_search_img);
			viewHolder.foodMenuMame = (TextView) convertView.findViewById(R.id.food_menu_name);
			viewHolder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row shows the default search image until the new picture loads.
			viewHolder.foodSearchImg.setImageDrawable(context.getResources().getDrawable(R.drawable.search_img_default));
		}

		SearchEntity search = searchVideoList.get(position);

		viewHolder.foodMenuMame.setText(search.name);
		// createTime is turned into a date by DateUtils.unixTimestampToDate and placed into the
		// text_publish_time format string.
		viewHolder.publishTime.setText(String.format(context.getString(R.string.text_publish_time),
				DateUtils.unixTimestampToDate(search.createTime)));
		viewHolder.foodSearchImg.displayImage(search.picUrl);

		return convertView;
	}

	static class ViewHolder {
		AsyncImageView foodSearchImg = null;
		TextView foodMenuMame = null;
		TextView publishTime = null;
	}

	public void setData(List<SearchEntity> searchVideoList) {
		// A null list is ignored and the previous results stay on screen.
		if (searchVideoList != null) {
			this.searchVideoList = searchVideoList;
			notifyDataSetChanged();
		}

	}

}
