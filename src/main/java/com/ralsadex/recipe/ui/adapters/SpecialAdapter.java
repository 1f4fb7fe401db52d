/*
 * Shows special-topic recipes, each row with a recipe picture, name, description, author avatar
 * and author name; tapping the avatar or the name opens that user's home page. getView calls
 * getViewHolder, which stores the current row's holder in the shared viewHolder field, and then
 * sets info. showFoodInfo binds from both fields, so these calls must run in that order.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.SpecialEntity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;

public class SpecialAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context = null;

    /**
     * Holds the holder of the row being bound and is overwritten on every getView, so it is valid
     * only during that call.
     */
    private ViewHolder viewHolder = null;

    private ArrayList<SpecialEntity> dataList = null;

    private SpecialEntity info;

    public SpecialAdapter(Context mContext) {
        context = mContext;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public SpecialEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View getViewHolder(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_special, null);
            viewHolder = new ViewHolder();
            viewHolder.recipeImg = (AsyncImageView) convertView.findViewById(R.id.recipe_img);
            viewHolder.recipeName = (TextView) convertView.findViewById(R.id.recipe_name);
            viewHolder.headImg = (AsyncImageView) convertView.findViewById(R.id.head_img);
            // The adapter itself is the click listener for the avatar and the name; onClick tells
            // rows apart by the position tag set in getView.
            viewHolder.headImg.setOnClickListener(this);
            viewHolder.nikeName = (TextView) convertView.findViewById(R.id.nikeName);
            viewHolder.nikeName.setOnClickListener(this);
            viewHolder.description = (TextView) convertView.findViewById(R.id.descrption);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A reused row has its picture set back to the court_four drawable before the new
            // image is requested.
            viewHolder.recipeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.court_four));
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getViewHolder(convertView, position);
        info = dataList.get(position);
        // Tags are reset on every bind because a recycled view moves to a different position.
        viewHolder.headImg.setTag(position);
        viewHolder.nikeName.setTag(position);

        showFoodInfo();

        return convertView;
    }

    static class ViewHolder {
        AsyncImageView recipeImg = null;

        TextView recipeName = null;

        AsyncImageView headImg = null;

        TextView nikeName = null;

        TextView description = null;
    }

    private void showFoodInfo() {
        viewHolder.recipeImg.displayImage(info.mainImg);
        viewHolder.recipeName.setText(info.name);
        viewHolder.description.setText(info.description);
        viewHolder.headImg.displayImage(info.image);

        // fall back to the account when no nickname is set
        if (StringUtils.isEmpty(info.nickName)) {
            viewHolder.nikeName.setText(info.account);
        } else {
            viewHolder.nikeName.setText(info.nickName);
        }
    }

    public void setData(ArrayList<SpecialEntity> dataList) {
        // Replaces the list without notifying; the caller refreshes the list view.
        this.dataList = dataList;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored in getView. The entity's nickName and account go to the
        // user home page even when nickName is empty.
        SpecialEntity entity = dataList.get((Integer) v.getTag());
        UIHelper.startUserHomeActivity(context, UserHomePageActivity.class, entity.nickName, entity.account);
    }
}
