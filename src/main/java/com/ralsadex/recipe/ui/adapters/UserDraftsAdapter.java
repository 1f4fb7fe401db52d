/*
 * Lists saved recipe drafts with a title, a description and a creation time. In edit mode each row
 * shows a checkbox. Selections are kept both as each draft's check flag and as its uuid in
 * checkedSet, which getChecked returns. Drafts with an empty title are shown with a fixed
 * placeholder string.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.base.utils.DateUtils;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.DraftEntity;

import java.util.HashSet;
import java.util.List;

public class UserDraftsAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<DraftEntity> draftLists = null;
	private boolean isEdite;
	private HashSet<String> checkedSet = new HashSet<String>();

	/**
	 * Keeps a reference to the given list; a null list yields an empty view.
	 */
	public UserDraftsAdapter(Context context, List<DraftEntity> draftLists) {
		this.context = context;
        this.draftLists = draftLists;
	}

	@Override
	public int getCount() {
		return draftLists == null ? 0 : draftLists.size();
	}

	@Override
	public DraftEntity getItem(int position) {
		return draftLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_user_drafts, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.recipe_name);
			viewHolder.description = (TextView) view.findViewById(R.id.recipe_description);
			viewHolder.creatTime = (TextView) view.findViewById(R.id.creat_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// If the entry is null, the recycled row keeps its previous texts and checkbox state.
		DraftEntity info = draftLists.get(position);
		
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_delete);
		if (info != null) {
			// The checked state comes from whether the draft's uuid is in checkedSet.
			checkBox.setChecked(checkedSet.contains(info.getUuid()));
			if (isEdite) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnClickListener(this);
				checkBox.setTag(position);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			viewHolder.name.setText(getName(info.getTitle()));
			viewHolder.description.setText(info.getDescribe());
			// getCreatTime is formatted as a unix timestamp.
			viewHolder.creatTime.setText(DateUtils.unixTimestampToDate(info.getCreatTime()));
		}
		return view;
	}

	static class ViewHolder {
		TextView name = null;
		TextView description = null;
		TextView creatTime = null;
	}
	
	/**
	 * Does not redraw; the checkboxes appear or hide when the list next calls getView.
	 */
	public void edit(boolean isEdite) {
		this.isEdite = isEdite;
	}

	/**
	 * Does nothing outside edit mode. true marks every draft and adds its uuid; false unmarks them
	 * all and empties the set.
	 */
	public void editAll(boolean isAll) {
		if (isEdite) {
			int i = 0;
			for (DraftEntity item : draftLists) {
				if (isAll) {
					draftLists.get(i).setCheck(true);
					checkedSet.add(draftLists.get(i).getUuid());
				} else {
					draftLists.get(i).setCheck(false);
					checkedSet.clear();
				}
				i++;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// The CheckBox has already toggled itself, so isChecked is the new state.
		boolean isChecked = ((CheckBox) v).isChecked();
		Integer position = (Integer) v.getTag();
		draftLists.get(position).setCheck(isChecked);
		if (isChecked) {
			checkedSet.add(draftLists.get(position).getUuid());
		} else {
			checkedSet.remove(draftLists.get(position).getUuid());
		}
	}

	/**
	 * Unlike onClick, the current state is read from the draft's own flag, not from checkedSet,
	 * and both are then set to the flipped value.
	 */
	public void setCheck(int position) {
		if (isEdite) {
			boolean isChecked = draftLists.get(position).isCheck();
			if (!isChecked) {
				isChecked = true;
			} else {
				isChecked = false;
			}
			if (isChecked) {
				checkedSet.add(draftLists.get(position).getUuid());
			} else {
				checkedSet.remove(draftLists.get(position).getUuid());
			}
			draftLists.get(position).setCheck(isChecked);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the live set of selected uuids, not a copy.
	 */
	public HashSet<String> getChecked() {
		return checkedSet;
	}

	public void clearChecked() {
		checkedSet.clear();
	}
	
	/**
	 * Swaps the list reference without redrawing; the caller must notify the list.
	 */
	public void setData(List<DraftEntity> draftLists) {
		this.draftLists = draftLists;
	}
	
	
	private String getName(String name){
		
		if(StringUtils.isEmpty(name)){
		   name=context.getString(R.string.text_no_draft_topic);
		}
		
		return name;
	}

}
