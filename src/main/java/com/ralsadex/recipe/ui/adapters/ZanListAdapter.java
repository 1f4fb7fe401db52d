/*
 * Shows the avatars of a list of LikeEntity entries in an adapter view and opens a user's home
 * page when an avatar is tapped. The row count is capped at Constants.MAX_ZAN_NUM, so only the
 * first entries up to that cap get rows. The adapter itself is the single click listener for every
 * avatar. Each avatar view carries its current row position as its tag, and onClick reads that tag
 * back to find the entry.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralsadex.base.utils.Constants;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.LikeEntity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.List;

public class ZanListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;

	private List<LikeEntity> zanList = null;

	public ZanListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is stored by reference, not copied; the previously held list object is cleared
	 * before it is replaced.
	 */
	public void setData(List<LikeEntity> zanList) {
		if (this.zanList != null) {
			this.zanList.clear();
		}

		this.zanList = zanList;
	}

	@Override
	public int getCount() {
		// at most 16 avatars are shown
		int l = 0;
		if (zanList == null) {
			l = 0;
		} else {
			// With more entries than the cap, only the first MAX_ZAN_NUM get rows; a null list
			// yields zero rows.
			if (zanList.size() > Constants.MAX_ZAN_NUM) {
				l = Constants.MAX_ZAN_NUM;
			} else {
				l = zanList.size();
			}
		}

		return l;
	}

	@Override
	public LikeEntity getItem(int position) {
		return zanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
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
					R.layout.zan_head_item, null);
			viewHolder = new ViewHolder();
			viewHolder.zanHead = (AsyncImageView) convertView
					.findViewById(R.id.head_img);

			// The listener is attached once, when the row view is inflated; a recycled view keeps
			// it, so only the position tag needs refreshing.
			viewHolder.zanHead.setOnClickListener(this);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.zanHead.displayImage(zanList.get(position).image);
		// The tag is reset on every bind because convertView may be a recycled view that still
		// carries an older row's position.
		viewHolder.zanHead.setTag(position);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The position comes from the tag set in getView, so it matches the row currently shown in
		// that view.
		int positon = (Integer) v.getTag();
		UIHelper.startUserHomeActivity(context, UserHomePageActivity.class,
				zanList.get(positon).nickName, zanList.get(positon)
						.account);
	}

	static class ViewHolder {
		AsyncImageView zanHead = null;
	}

}
