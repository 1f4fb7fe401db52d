/*
 * Shows shopping lists as an expandable list. Each group is one Shoping with its name, an expand
 * arrow and, in edit mode, a check box; its children are FoodEntity rows with item and dosage.
 * Group check state is kept both in the Shoping flag and in checkedSet, a set of group positions.
 * After each change, the count of checked groups is sent to the supplied Handler as the what of an
 * empty message. setShopList must be called before the list is shown, since the count and view
 * methods read shopList directly.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.FoodEntity;
import com.ralsadex.recipe.entity.Shoping;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * 购物清单适配器
 */
public class RecipeExpandableListAdapter extends BaseExpandableListAdapter
        implements View.OnClickListener{

    /**
     * Groups in display order; their indexes are the values stored in checkedSet.
     */
    private ArrayList<Shoping> shopList;
    private boolean isEdit = false;
    private boolean isSelectAll = false;
    /**
     * Checked group positions, sorted and without duplicates; they match the right groups only
     * while shopList keeps its order.
     */
    private TreeSet<Integer> checkedSet = new TreeSet<Integer>();
    /**
     * Receives the checked-group count after each selection change.
     */
    private Handler handler;
    Context mContext;
    LayoutInflater layoutInflater;

    public RecipeExpandableListAdapter(Context context, Handler h) {
        mContext = context;
        handler = h;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return shopList.get(groupPosition).getFoodList().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.recipe_group_item, null);
        }

        Shoping shoping = shopList.get(groupPosition);
        FoodEntity food = shoping.getFoodList().get(childPosition);
        LinearLayout linCheck = (LinearLayout) convertView.findViewById(R.id.lin_checked);
        
        // The group position tag lets onClick find the Shoping whose detail screen to open.
        linCheck.setTag(groupPosition);
        linCheck.setOnClickListener(this);
        // Example: a group with id "12" shows the detail link only on its first child, while a
        // group with id "-1" shows it on no child.
        if (childPosition == 0 && !("-1").equals(shoping.getId()))
            linCheck.setVisibility(View.VISIBLE);
        else
            linCheck.setVisibility(View.GONE);

        TextView name = (TextView) convertView.findViewById(R.id.tv_child_name);
        name.setText(food.item);
        TextView purchase = (TextView) convertView
                .findViewById(R.id.tv_child_purchase);
        purchase.setText(food.dosage);

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return shopList.get(groupPosition).getFoodList().size();
    }

    public Object getGroup(int groupPosition) {
        return shopList.get(groupPosition);
    }

    public int getGroupCount() {
        return shopList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.recipe_group, null);
        }

        TextView textView = (TextView) convertView
                .findViewById(R.id.tv_group);
        textView.setText(shopList.get(groupPosition).getName());
        ImageView imView = (ImageView) convertView
                .findViewById(R.id.im_group);
        if (isExpanded) {
            imView.setImageResource(R.drawable.ic_up);
        } else {
            imView.setImageResource(R.drawable.ic_down);
        }

        CheckBox checkBox = (CheckBox) convertView
                .findViewById(R.id.cb_group);
        // Check state is reapplied from the Shoping flag on every bind, so recycled group rows do
        // not keep another group's state.
        checkBox.setChecked(shopList.get(groupPosition).isChecked());
        
        checkBox.setOnClickListener(this);
        checkBox.setTag(groupPosition);

        // In edit mode the check box takes the arrow's place in the same row.
        if (isEdit) {
            checkBox.setVisibility(View.VISIBLE);
            imView.setVisibility(View.GONE);

        } else {
            checkBox.setVisibility(View.GONE);
            imView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views carry the group position as their tag.
        Integer position = (Integer) v.getTag();
        switch (v.getId()) {
        case R.id.cb_group:
            // The box has toggled before the listener runs, so its new state is copied into the
            // group and the set.
            boolean isChecked = ((CheckBox)v).isChecked();
            shopList.get(position).setChecked(isChecked);
            if (isChecked) {
                checkedSet.add(position);
            } else {
                checkedSet.remove(position);
            }
            // Example: checking groups 0 and then 2 sends 1, then 2; unchecking group 0 afterwards
            // sends 1.
            handler.sendEmptyMessage(checkedSet.size());
            break;
        case R.id.lin_checked:
            Intent it = new Intent(mContext, MenuDetailActivity.class);
            // The detail screen receives the group's id and name as the extras detailId and
            // detailName.
            it.putExtra("detailId", shopList.get(position).getId());
            it.putExtra("detailName", shopList.get(position).getName());
            mContext.startActivity(it);
            break;

        default:
            break;
        }
    }

    /**
     * Entering edit mode also reports the current count, so the listener starts from any selection
     * kept from before; leaving edit mode sends nothing.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
        if (isEdit) {
            handler.sendEmptyMessage(checkedSet.size());
        }
    }
    
    /**
     * Edit mode follows the select flag, so selecting all turns edit mode on and deselecting turns
     * it off. Example with three groups: true checks all three and adds positions 0 to 2; false
     * unchecks them and removes those positions; either way the set's size is sent afterwards.
     */
    public void setIsSelectAll(boolean isSelectAll) {
    	this.isSelectAll = isSelectAll;
    	isEdit = isSelectAll;
		for (int i = 0; i < shopList.size(); i++) {
			if (isSelectAll) {
				shopList.get(i).setChecked(true);
				checkedSet.add(i);
			} else {
				shopList.get(i).setChecked(false);
				checkedSet.remove(i);
			}
		}
		notifyDataSetChanged();
		handler.sendEmptyMessage(checkedSet.size());
    }

    /**
     * Returns the adapter's own list, so changes by the caller show on the next redraw.
     */
    public ArrayList<Shoping> getShopList() {
        return shopList;
    }

    public void setShopList(ArrayList<Shoping> shopList) {
        this.shopList =  shopList;
    }

    /**
     * Clears only the position set; the Shoping flags keep their values and no message is sent.
     */
    public void clearChecked() {
        checkedSet.clear();
    }

}
