/*
 * Binds each local picture path in mDatas to a grid cell and keeps the picks in mSelectedImage, a
 * list of paths in pick order. A cell tap goes through the listener set in getView, which updates
 * the list and the cell's look through showPicked; notifyCount then sends the label. Code outside
 * the adapter reaches the list through getSelectList and setSelectList.
 */
package com.ralsadex.base.ui.image.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.utils.Util;
import com.ralsadex.recipe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid of local pictures. A tap picks or unpicks a picture, up to availableSize
 * picks; each change reports the review label, e.g. "预览(2/6)", to the callback.
 */
public class MyAdapter extends BaseAdapter {

	/** Darkens a picked picture. */
	private static final int PICKED_SHADE = Color.parseColor("#77000000");

	private Context mContext;
	private List<String> mDatas;
	private int mItemLayoutId;
	private int availableSize;
	private OnClickCallBack callBack;
	/**
	 * Holds paths, so a pick is found by string equality and survives scrolling and cell reuse.
	 */
	private List<String> mSelectedImage = new ArrayList<String>();

	public interface OnClickCallBack {
		void callBack(String totalCntTxt);
	}

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId, int availableSize, OnClickCallBack callBack) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
		this.availableSize = availableSize;
		this.callBack = callBack;
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes show in the grid on the next
	 * bind.
	 */
	public List<String> getSelectList() {
		return mSelectedImage;
	}

	/**
	 * Picks carried over from another folder's adapter; the label is reported again.
	 */
	public void setSelectList(List<String> selectList) {
		// Copies the list so later changes on either side don't reach the other.
		mSelectedImage = new ArrayList<String>(selectList);
		notifyDataSetChanged();
		notifyCount();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public String getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
			holder.select = (ImageView) convertView.findViewById(R.id.id_item_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String path = mDatas.get(position);
		final ViewHolder h = holder;
		// A recycled cell gets its picked state and listener reset here, so neither carries over
		// from the path it showed before.
		ImageLoader.getInstance().displayImage(Util.getLocalUri(path), holder.image);
		showPicked(holder, mSelectedImage.contains(path));
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(path)) {
					mSelectedImage.remove(path);
					showPicked(h, false);
				} else if (mSelectedImage.size() < availableSize) {
					mSelectedImage.add(path);
					showPicked(h, true);
				} else {
					Toast.makeText(mContext, String.format(mContext.getString(R.string.text_pick_max), availableSize),
							Toast.LENGTH_SHORT).show();
					return;
				}
				notifyCount();
			}
		});
		return convertView;
	}

	private void showPicked(ViewHolder holder, boolean picked) {
		holder.select.setSelected(picked);
		if (picked) {
			holder.image.setColorFilter(PICKED_SHADE);
		} else {
			holder.image.clearColorFilter();
		}
	}

	private void notifyCount() {
		if (callBack != null) {
			callBack.callBack(mContext.getString(R.string.text_review) + "(" + mSelectedImage.size() + "/" + availableSize + ")");
		}
	}

	static class ViewHolder {
		ImageView image;
		ImageView select;
	}
}
