/*
 * Binds a user's published works to a list, choosing one of three row layouts from each entry's
 * type field: a recipe layout, a video layout, and a shared simple layout for photo and my-work
 * entries. A null or empty list shows a single placeholder row instead. getView inflates or reuses
 * a row, keeps its holder in the row's tag, fills it from workList, and stores the row position in
 * the tags of the clickable views. onClick reads that position back to pick the entry and open the
 * matching detail screen. setData swaps in a new list and refreshes.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.PublishWorkEntity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.ui.activities.girldetail.NewDetailActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.DiscoveryView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;

public class UserHomePageAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Sent as the correlationType extra to NewDetailActivity: VIDEO_TYPE for video rows and
	 * PHOTO_TYPE for simple rows.
	 */
	public static final String VIDEO_TYPE = "2";
	public static final String PHOTO_TYPE = "3";

	/**
	 * These codes are compared directly with each entry's type field through getItemViewType, so
	 * entry types must lie in 0..3 to fit getViewTypeCount.
	 */
	private static final int TYPE_RECIPE_RECIPE = 0;
	private static final int TYPE_RECIPE_PHOTO = 1;
	private static final int TYPE_RECIPE_MYWORK = 2;
	private static final int TYPE_RECIPE_VIDEO = 3;

	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * setData replaces this reference, so it may become null; getCount, getView and
	 * getItemViewType all treat null like an empty list.
	 */
	private ArrayList<PublishWorkEntity> workList = new ArrayList<PublishWorkEntity>();

	public UserHomePageAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row so the placeholder can be shown: 0 entries
		// give 1 row, 5 entries give 5.
		return ((workList == null) || (workList.size() == 0)) ? 1 : workList
				.size();
	}

	@Override
	public String getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		viewHolderSimple holderSimple = null;
		// The placeholder is inflated fresh every time and never tagged.
		if ((workList == null) || (workList.size() == 0)) {
			convertView = inflater.inflate(R.layout.user_home_page_item_emptyl,
					parent, false);
		} else {
			final int type = getItemViewType(position);
			// An untagged view, such as the empty placeholder, is never reused as a data row.
			// Reuse relies on the list recycling views per view type, so the tag casts below match
			// the row's layout.
			if (convertView == null || convertView.getTag() == null) {
				switch (type) {
				case TYPE_RECIPE_RECIPE:
					convertView = inflater.inflate(
							R.layout.user_home_page_item_steps_detail, parent,
							false);
					holder = new viewHolder();
					holder.mark = (LinearLayout) convertView
							.findViewById(R.id.mark_ly);
					holder.mainImg = (AsyncImageView) convertView
							.findViewById(R.id.show_main_work);
					holder.workName = (TextView) convertView
							.findViewById(R.id.work_name);
					// Only these two views get this adapter as their click listener; their tags
					// receive the position during binding.
					holder.mainImg.setOnClickListener(this);
					holder.workName.setOnClickListener(this);
					convertView.setTag(holder);
					break;
				case TYPE_RECIPE_VIDEO:
					convertView = inflater.inflate(
							R.layout.user_home_page_item_video, parent, false);
					holder = new viewHolder();
					holder.mark = (LinearLayout) convertView
							.findViewById(R.id.mark_ly);
					holder.mainImg = (AsyncImageView) convertView
							.findViewById(R.id.video_thumnil);
					holder.workName = (TextView) convertView
							.findViewById(R.id.video_name);
					holder.mainImg.setOnClickListener(this);
					holder.workName.setOnClickListener(this);
					convertView.setTag(holder);
					break;
				case TYPE_RECIPE_PHOTO:
				case TYPE_RECIPE_MYWORK:
					convertView = inflater
							.inflate(
									R.layout.user_home_page_item_simple_detail,
									parent, false);
					holderSimple = new viewHolderSimple();
					holderSimple.mark = (LinearLayout) convertView
							.findViewById(R.id.mark_ly);
					holderSimple.subImgs = (DiscoveryView) convertView
							.findViewById(R.id.simple_work_gridview);
					holderSimple.simpleWorkName = (TextView) convertView
							.findViewById(R.id.simple_work_name);
					// In the simple layout only the name is wired to onClick here.
					holderSimple.simpleWorkName.setOnClickListener(this);
					convertView.setTag(holderSimple);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case TYPE_RECIPE_RECIPE:
					holder = (viewHolder) convertView.getTag();
					break;
				case TYPE_RECIPE_VIDEO:
					holder = (viewHolder) convertView.getTag();
					break;
				case TYPE_RECIPE_PHOTO:
				case TYPE_RECIPE_MYWORK:
					holderSimple = (viewHolderSimple) convertView.getTag();
					holderSimple.subImgs.clearCatch();
					break;
				default:
					break;
				}
			}

			switch (type) {
			case TYPE_RECIPE_RECIPE:
				// The placeholder drawable is set before the async load so a recycled row does not
				// keep showing the previous entry's picture while the new one loads.
				holder.mainImg.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.court_four));
				holder.mainImg.displayImage(workList.get(position).img);
				holder.workName.setText(workList.get(position).name);
				// Only row 0 shows the mark; other rows must set GONE explicitly, because their
				// view may be recycled from row 0.
				if (position == 0) {
					holder.mark.setVisibility(View.VISIBLE);
				} else {
					holder.mark.setVisibility(View.GONE);
				}
				// onClick reads these tags to find which entry was tapped.
				holder.workName.setTag(position);
				holder.mainImg.setTag(position);
				break;
			case TYPE_RECIPE_VIDEO:
				holder.mainImg.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.court_four));
				holder.mainImg.displayImage(workList.get(position).img);
				holder.workName.setText(workList.get(position).name);
				holder.workName.setTag(position);
				holder.mainImg.setTag(position);
				if (position == 0) {
					holder.mark.setVisibility(View.VISIBLE);
				} else {
					holder.mark.setVisibility(View.GONE);
				}
				break;
			case TYPE_RECIPE_PHOTO:
			case TYPE_RECIPE_MYWORK:
				holderSimple.simpleWorkName.setText(workList.get(position).name);
				String thumb = workList.get(position).thumbnail;
				String img = workList.get(position).img;
				// thumbnail and img are comma-separated lists. With thumbnail "t1,t2" and img
				// "i1,i2", the grid shows t1,t2 and keeps i1,i2 as originals. A thumbnail with a
				// single item makes the grid show the img list instead.
				String[] thumbs = thumb.split(",");
				String[] imgs = img.split(",");
				if (thumbs != null && imgs != null) {
					if (thumbs.length == 1) {
						holderSimple.subImgs.setImages(imgs);
					} else {
						holderSimple.subImgs.setImages(thumbs);
					}
					holderSimple.subImgs.setOriginalImages(imgs);
				}

				if (position == 0) {
					holderSimple.mark.setVisibility(View.VISIBLE);
				} else {
					holderSimple.mark.setVisibility(View.GONE);
				}
				holderSimple.simpleWorkName.setTag(position);
				break;
			default:
				break;
			}
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// The entry's own type is the view type; the empty case returns 0 for the single
		// placeholder row.
		return ((workList == null) || (workList.size() == 0)) ? 0 : workList
				.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it show up on the next
	 * refresh.
	 */
	public void setData(ArrayList<PublishWorkEntity> workList) {
		this.workList = workList;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The tag was set to the row position in getView and indexes workList.
		int position = (Integer) (v.getTag());
		switch (v.getId()) {
		// Recipe rows open MenuDetailActivity with the entry's recipeId and name.
		case R.id.work_name:
		case R.id.show_main_work:
			UIHelper.startDetailActivity(mContext, MenuDetailActivity.class,
					workList.get(position).recipeId,
					workList.get(position).name);
			break;
		case R.id.video_name:
		case R.id.video_thumnil:
			// Video rows open NewDetailActivity keyed by videoId. The intent is built from the
			// application context but started from mContext.
			Intent intentVideo = new Intent(
					AppApplication.getContext(),
					NewDetailActivity.class);
			intentVideo.putExtra("correlationId",
					String.valueOf(workList.get(position).videoId));
			intentVideo.putExtra("correlationType", VIDEO_TYPE);
			intentVideo.putExtra("detailName", workList.get(position).name);
			intentVideo.putExtra("type", workList.get(position).type);
			mContext.startActivity(intentVideo);
			break;
		case R.id.simple_work_name:
			Intent intentPhoto = new Intent(
					AppApplication.getContext(),
					NewDetailActivity.class);
			// Simple rows use the entry id rather than videoId, together with PHOTO_TYPE.
			intentPhoto.putExtra("correlationId",
					String.valueOf(workList.get(position).id));
			intentPhoto.putExtra("correlationType", PHOTO_TYPE);
			intentPhoto.putExtra("detailName", workList.get(position).name);
			intentPhoto.putExtra("type", workList.get(position).type);
			mContext.startActivity(intentPhoto);
			break;
		case R.id.simple_work_gridview:
			UIHelper.startDetailActivity(mContext,
					MenuSimpleDetailActivity.class,
					StringUtils.toString(workList.get(position).id),
					workList.get(position).name);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the recipe and video layouts, which expose the same three views under different
	 * ids.
	 */
	static class viewHolder {
		LinearLayout mark;
		AsyncImageView mainImg;
		TextView workName;
	}

	static class viewHolderSimple {
		LinearLayout mark;
		DiscoveryView subImgs;
		TextView simpleWorkName;
	}

	/**
	 * 主页各控件点击监听
	 *
	 */
	public interface IOnHomePageKeyListener {
		public void onHomePageKeyListener(View view, String key, int position);
	}
}
