/*
 * Shows the user's works with an optional edit mode for choosing several of them. Checked state
 * lives in two places that are kept in step: checkedSet holds the ids of checked entries, and each
 * entity carries an isCheck flag. Checkbox taps (onClick), row taps (setCheck) and select-all
 * (editAll) update both. getView rebuilds each checkbox from checkedSet, and edit switches the
 * checkboxes on or off.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.HashSet;
import java.util.List;

public class UserMyWorksAdapter extends BaseAdapter implements View.OnClickListener {
	private List<MyWorksEntity> data = null;
	/**
	 * Returned as-is by getChecked, so callers see, and can change, the live set.
	 */
	private HashSet<String> checkedSet = new HashSet<String>();
	private boolean isEdite; // 是否是编辑状态
	private Context context;

	public UserMyWorksAdapter(Context mContext) {
		context = mContext;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public MyWorksEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_myworks, null);
			viewHolder = new ViewHolder();
			viewHolder.publishImg = (AsyncImageView) convertView.findViewById(R.id.publish_recipe_img);
			viewHolder.publishName = (TextView) convertView.findViewById(R.id.publish_recipe_name);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Checkbox state is restored on every bind because the row may be recycled from another
		// entry.
		viewHolder.checkBox.setChecked(checkedSet.contains(data.get(position).id));
		if (isEdite) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			// The listener and position tag are attached only in edit mode; hidden checkboxes need
			// neither.
			viewHolder.checkBox.setOnClickListener(this);
			viewHolder.checkBox.setTag(position);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}

		MyWorksEntity info = data.get(position);
		viewHolder.publishName.setText(info.name);
		viewHolder.publishImg.displayImage(info.img);
		ImageView videoPlay= (ImageView) convertView.findViewById(R.id.video_play_img);
		// Only entries whose type is 3 show the video_play_img overlay; others hide it, which also
		// resets recycled rows.
		if(info.type==3){
			videoPlay.setVisibility(View.VISIBLE);
		}else{
			videoPlay.setVisibility(View.GONE);
		}

		return convertView;
	}

	// 进入编辑状态
	public void edit(boolean isEdite) {
		this.isEdite = isEdite;
		notifyDataSetChanged();
	}

	// 全选
	public void editAll(boolean isAll) {
		// i follows the loop in step to index data. Outside edit mode nothing changes. When isAll
		// is false, the set is cleared and every flag is reset.
		int i = 0;
		if (isEdite) {
			for (MyWorksEntity checkBean : data) {
				if (isAll) {
					data.get(i).isCheck = true;
					checkedSet.add(data.get(i).id);
				} else {
					data.get(i).isCheck = false;
					checkedSet.clear();
				}
				i++;
			}
			notifyDataSetChanged();
		}
	}

	public HashSet<String> getChecked() {
		return checkedSet;
	}

	public void clearChecked() {
        checkedSet.clear();
    }

	public void setData(List<MyWorksEntity> data)
	{
		this.data = data;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		AsyncImageView publishImg;
		TextView publishName;
		CheckBox checkBox;
	}

	@Override
	public void onClick(View v) {
		// The CheckBox has already toggled itself when the click arrives, so this is the new
		// state. No refresh is needed because the box already shows it.
		boolean isChecked = ((CheckBox) v).isChecked();
		Integer position = (Integer) v.getTag();

		if (isChecked) {
			checkedSet.add(data.get(position).id);
		} else {
			checkedSet.remove(data.get(position).id);
		}
		data.get(position).isCheck = isChecked;
	}



	/**
	 * Handles a tap on the row itself. Outside edit mode it does nothing. Inside edit mode it
	 * flips the entry's isCheck and adds its id to, or removes it from, the set, then refreshes.
	 */
	public void setCheck(int position) {
		if (isEdite) {
			boolean isChecked=data.get(position).isCheck;
			isChecked =!isChecked ? true:false;
			if (isChecked) {
				checkedSet.add(data.get(position).id);
			} else {
				checkedSet.remove(data.get(position).id);
			}
			data.get(position).isCheck =isChecked;
			notifyDataSetChanged();

		}
	}
}
