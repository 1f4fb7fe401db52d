/*
 * Lays out videos two per row. getCount halves the entry count, rounding up. getView first calls
 * getViewHolder, which inflates or reuses a row and leaves its holder in the viewHolder field. It
 * then calls showFoodInfo, which fills that holder from entries 2p and 2p+1. Both halves of a row
 * send clicks to the listener passed in, which finds the entry index in the clicked half's tag.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.VideoEntity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
	private ArrayList<VideoEntity> dataList = null;
	private Context context;
	/**
	 * Holds the holder of the row currently being bound; getViewHolder must run right before
	 * showFoodInfo so that the holder belongs to the same row.
	 */
	private ViewHolder viewHolder;
	private VideoEntity entityOne;
	private VideoEntity entityTwo;

	private View.OnClickListener listener;

	public VideoAdapter(Context mContext, View.OnClickListener listener) {
		context = mContext;
		this.listener = listener;
	}

	public int getCount() {
		// Rows, not entries: 4 entries give 2 rows, 5 give 3.
		return dataList == null ? 0 : dataList.size() % 2 == 0 ? dataList.size() / 2
				: dataList.size() / 2 + 1;
	}

	public VideoEntity getItem(int position) {
		// Indexes entries, not rows; row p covers entries 2p and 2p+1.
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private View getViewHolder(View convertView, int position) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gride_item_video, null);
			viewHolder = new ViewHolder();
			viewHolder.itemOne = (LinearLayout) convertView
					.findViewById(R.id.line_one);
			viewHolder.itemOne.setOnClickListener(listener);
			viewHolder.itemTwo = (LinearLayout) convertView
					.findViewById(R.id.line_two);
			viewHolder.itemTwo.setOnClickListener(listener);
			viewHolder.itemOneImg = (AsyncImageView) convertView
					.findViewById(R.id.img_video_one);
			viewHolder.itemTwoImg = (AsyncImageView) convertView
					.findViewById(R.id.img_video_two);
			viewHolder.itemOneName = (TextView) convertView
					.findViewById(R.id.tx_video_name_one);
			viewHolder.itemTwoName = (TextView) convertView
					.findViewById(R.id.tx_video_name_two);
			viewHolder.itemOnePlayTime = (TextView) convertView
					.findViewById(R.id.tx_video_time_one);
			viewHolder.itemTwoPlayTime = (TextView) convertView
					.findViewById(R.id.tx_video_time_two);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Reused rows go back to the placeholder before the new images load.
			viewHolder.itemOneImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.court_four));
			viewHolder.itemTwoImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.court_four));
		}

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = getViewHolder(convertView, position);
		showFoodInfo(position);
		return convertView;
	}

	private void showFoodInfo(int position) {
		entityOne = dataList.get(position * 2);
		// The tag holds the entry index, so the click listener can index dataList directly.
		viewHolder.itemOne.setTag(position * 2);
		viewHolder.itemOneImg.displayImage(entityOne.picUrl);
		viewHolder.itemOneName.setText(entityOne.name);
		viewHolder.itemOnePlayTime.setText(entityOne.duration);

		// With an odd count the last row has one entry: for 5 entries, row 2 checks 5 > 5 and
		// hides the second half.
		if (dataList.size() > position * 2 + 1) {
			// This is set to visible again because a recycled row may have had its second half
			// hidden.
			viewHolder.itemTwo.setVisibility(View.VISIBLE);
			entityTwo = dataList.get(position * 2 + 1);
			viewHolder.itemTwoImg.displayImage(entityTwo.picUrl);
			viewHolder.itemTwoName.setText(entityTwo.name);
			viewHolder.itemTwo.setTag(position * 2 + 1);
			viewHolder.itemTwoPlayTime.setText(entityTwo.duration);
		} else {
			viewHolder.itemTwo.setVisibility(View.GONE);
		}

	}

	static class ViewHolder {
		LinearLayout itemOne;
		LinearLayout itemTwo;
		AsyncImageView itemOneImg;
		AsyncImageView itemTwoImg;
		TextView itemOneName;
		TextView itemTwoName;
		TextView itemOnePlayTime;
		TextView itemTwoPlayTime;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must refresh after setting data.
	 */
	public void setData(ArrayList<VideoEntity> data) {
		dataList = data;
	}

}
