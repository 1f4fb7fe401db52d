/*
 * Feeds an ExpandableListView with shopping groups, each holding a list of food items shown as
 * child rows. The list is set with setData and read by every count and view method, so it must be
 * set before the view asks for counts; setData does not refresh the view. Both buttons of each
 * child row share one click listener from the constructor. The group whose id equals
 * Constants.HAVE_BUY gets a different title color and a footer under its last row.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.base.utils.Constants;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.FoodEntity;
import com.ralsadex.recipe.entity.Shoping;

import java.util.ArrayList;

public class ShopingListExpandableAdapter extends BaseExpandableListAdapter {
    Context mContext;

    private ArrayList<Shoping> shopList;

    private View.OnClickListener listener;

    LayoutInflater layoutInflater;

    public ShopingListExpandableAdapter(Context context, View.OnClickListener listener) {
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return shopList.get(groupPosition).getFoodList().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflated views are reused, so every visibility and label below is set on each call, in both
     * branches, to clear what the previous row left.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = layoutInflater.inflate(R.layout.shoplist_group_item, null);
        }

        final FoodEntity food = shopList.get(groupPosition).getFoodList().get(childPosition);
        ImageView divider = (ImageView) convertView.findViewById(R.id.divider);
        // The first child of a group has no divider above it.
        if (childPosition == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_child_name);
        name.setText(food.item);
        TextView purchase = (TextView) convertView.findViewById(R.id.tv_child_purchase);
        purchase.setText(food.dosage);
        Button button = (Button) convertView.findViewById(R.id.btn_child);
        Button deleteBtn = (Button) convertView.findViewById(R.id.btn_delete);
        button.setOnClickListener(listener);
        deleteBtn.setOnClickListener(listener);
        // The tag encodes the position as "group:child", e.g. "1:4" for the fifth food of the
        // second group, so the shared listener can find the food.
        button.setTag(groupPosition + ":" + childPosition);
        // equals is called on the constant, so a group with a null id simply gets no footer.
        LinearLayout linLay = (LinearLayout) convertView.findViewById(R.id.lin_footer);
        // the footer is shown only after the last child of group "3"
        if (Constants.HAVE_BUY.equals(shopList.get(groupPosition).getId())) {
            if (isLastChild) {
                linLay.setVisibility(View.VISIBLE);
            } else {
                linLay.setVisibility(View.GONE);
            }
        } else {
            linLay.setVisibility(View.GONE);
        }
        // An isBought value of 1 selects the delete_have_buy label; any other value selects
        // add_have_buy.
        if (food.isBought == 1) {
            button.setText(R.string.delete_have_buy);
        } else {
            button.setText(R.string.add_have_buy);
        }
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

    /**
     * The group title is colored by group id, and the arrow follows isExpanded: ic_up when open,
     * ic_down when closed.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shoplist_group, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_group);
        textView.setText((shopList.get(groupPosition)).getName());
        if (Constants.HAVE_BUY.equals(shopList.get(groupPosition).getId())) {
            textView.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.tab_title));
        }

        ImageView imView = (ImageView) convertView.findViewById(R.id.im_group);
        if (isExpanded) {
            imView.setImageResource(R.drawable.ic_up);
        } else {
            imView.setImageResource(R.drawable.ic_down);
        }
        return convertView;
    }

    /**
     * Ids are plain positions, so they do not stay stable across data changes.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stores the list itself without notifying; call notifyDataSetChanged afterwards for the view
     * to redraw.
     */
    public void setData(ArrayList<Shoping> shopList) {
        this.shopList = shopList;
    }

    public ArrayList<Shoping> getData() {
        return shopList;
    }
}
