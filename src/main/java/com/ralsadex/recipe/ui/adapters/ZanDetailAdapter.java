/*
 * Shows up to max avatar images from a list of image URLs, with a trailing cell for the total
 * count when the list reaches max. getItemViewType decides which cell is which. The avatar cell
 * reuses a holder, while the count cell looks up its text view on each bind.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.List;

public class ZanDetailAdapter extends BaseAdapter {
	private List<String> zanList = null;
	private Context context;
	private int max;
	private int total;

	public ZanDetailAdapter(Context mContext) {
		context = mContext;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must refresh afterwards.
	 */
	public void setData(List<String> zanList, int max, int total) {
		if (this.zanList != null) {
			this.zanList.clear();
		}
		this.zanList = zanList;
		this.max = max;
		this.total = total;
	}

	public int getCount() {
		// Caps rows at max: with max 5, 8 URLs give 5 rows and 3 URLs give 3.
		return zanList == null ? 0 : zanList.size() >= max ? max : zanList.size();
	}

	public String getItem(int position) {
		return position < zanList.size() ? zanList.get(position) : null;
	}
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The count cell appears only in the last slot, max-1, and only when there are at least
		// max URLs. With max 5 and 8 URLs, rows 0..3 are avatars and row 4 shows the total. With 3
		// URLs, all three are avatars.
		return position < zanList.size()&&position<max-1?0:1 ;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(getItemViewType(position)==0){ // avatar item
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.zan_head_item, null);

				viewHolder = new ViewHolder();
				viewHolder.zanHead = (AsyncImageView) convertView.findViewById(R.id.head_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.zanHead.displayImage(zanList.get(position));
		}else{ // trailing item showing the total count
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.zan_head_item_plus, null);
			}
			TextView num = (TextView) convertView.findViewById(R.id.ll_more);
			num.setText(trans(total));
		}

		return convertView;
	}

	private static String trans(int size){
		// Counts below 1000 are shown as digits; larger counts are divided by 1000 and given the
		// 千+ suffix, so 2500 shows "2千+".
		return size < 1000 ? String.valueOf(size) : size / 1000 + "千+";
	}

	static class ViewHolder {
		AsyncImageView zanHead = null;
	}

}
