/*
 * A focusable PopupWindow around a given view that must contain a ListView with id id_list_dir.
 * Its DirAdapter shows mDatas, and the item listener hands the tapped folder to the listener set
 * by setOnImageDirSelected. The window never dismisses itself on a pick.
 */
package com.ralsadex.base.ui.image.multiphotopicker;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.base.ui.image.model.ImageFloder;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.utils.Util;
import com.ralsadex.recipe.R;

import java.util.List;

/**
 * The picker's folder chooser: one row a folder with its cover, name and picture count. Tapping a
 * row reports the folder; the picker then dismisses the window.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	/**
	 * The caller's list, not a copy; the adapter isn't notified of later changes.
	 */
	private List<ImageFloder> mDatas;
	private OnImageDirSelected mImageDirSelected;

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
		// The last argument makes the window focusable, so it takes key events such as back, which
		// then dismisses it.
		super(convertView, width, height, true);
		mDatas = datas;
		// A background is needed for touches outside the window to dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);

		ListView listDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new DirAdapter());
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener, taps do nothing.
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		mImageDirSelected = imageDirSelected;
	}

	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public ImageFloder getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled but looked up with findViewById on every bind, since no holder is
			// kept. Each bind resets name, count and cover, so nothing carries over.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_dir_item, parent, false);
			}
			ImageFloder floder = mDatas.get(position);
			ImageView cover = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
			TextView count = (TextView) convertView.findViewById(R.id.id_dir_item_count);
			name.setText(floder.getName());
			// The count is an int, so it goes through String.valueOf; setText with an int would be
			// read as a resource id.
			count.setText(String.valueOf(floder.getCount()));
			ImageLoader.getInstance().displayImage(Util.getLocalUri(floder.getFirstImagePath()), cover);
			return convertView;
		}
	}
}
