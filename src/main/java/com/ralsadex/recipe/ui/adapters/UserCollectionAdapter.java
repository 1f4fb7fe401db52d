/*
 * Lists the user's collected items, each with an image, a name and a play overlay for video
 * entries. In edit mode each row shows a checkbox. Selections are recorded in two places: the
 * item's isCheck flag and checkedSet, whose keys join correlationId and correlationType with "*".
 * Rows draw their checked state from checkedSet, so that set decides what is shown and what
 * getChecked reports.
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

import com.ralsadex.base.utils.Constants;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.HashSet;
import java.util.List;

public class UserCollectionAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Collection> data = null;
    private boolean isEdite;
    /**
     * Keys have the form correlationId + "*" + correlationType, so an id that appears under two
     * types counts as two entries.
     */
    private HashSet<String> checkedSet = new HashSet<String>();

    public UserCollectionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // With no data set yet, the list is empty rather than failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Collection getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_collection, null);
        }
        Collection info = data.get(position);

        AsyncImageView img = (AsyncImageView) view.findViewById(R.id.collection_img);
        // The placeholder is set before the asynchronous load, so a recycled row does not keep
        // showing the previous item's image while the new one loads.
        img.setImageDrawable(context.getResources().getDrawable(R.drawable.court_four));
        img.displayImage(info.image);

        TextView name = (TextView) view.findViewById(R.id.collection_name);
        name.setText(info.name);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_delete);
        // The checked state comes from checkedSet rather than the item's isCheck flag.
        checkBox.setChecked(checkedSet.contains(data.get(position).correlationId + "*" + data.get(position).correlationType));
        if (isEdite) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnClickListener(this);
            // The row position is tagged so onClick can find the item.
            checkBox.setTag(position);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        ImageView videoPlay = (ImageView) view.findViewById(R.id.video_play_img);
        if (info.correlationType == Constants.CORRELATION_TYPE_VIDEO) {
            videoPlay.setVisibility(View.VISIBLE);
        } else {
            videoPlay.setVisibility(View.GONE);
        }

        return view;
    }

    public void edit(boolean isEdite) {
        this.isEdite = isEdite;
        notifyDataSetChanged();
    }

    /**
     * Does nothing outside edit mode. true adds every item's key and sets every isCheck flag;
     * false clears every flag and empties the set.
     */
    public void editAll(boolean isAll) {
        if (isEdite) {
            int i = 0;
            for (Collection item : data) {
                if (isAll) {
                    data.get(i).isCheck = true;
                    checkedSet.add(data.get(i).correlationId + "*" + data.get(i).correlationType);
                } else {
                    data.get(i).isCheck = false;
                    checkedSet.clear();
                }
                i++;
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so this is already the new
        // state.
        boolean isChecked = ((CheckBox) v).isChecked();
        Integer position = (Integer) v.getTag();
        data.get(position).isCheck = isChecked;
        if (isChecked) {
            checkedSet.add(data.get(position).correlationId + "*" + data.get(position).correlationType);
        } else {
            checkedSet.remove(data.get(position).correlationId + "*" + data.get(position).correlationType);
        }
    }

    /**
     * Returns the live set, so a caller's changes to it affect what rows show as checked.
     */
    public HashSet<String> getChecked() {
        return checkedSet;
    }

    /**
     * Empties the set only; items' isCheck flags keep their values, and rows change on the next
     * redraw.
     */
    public void clearChecked() {
        checkedSet.clear();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public void setData(List<Collection> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Toggles a row from outside the checkbox, such as a row tap, using set membership as the
     * current state. It does nothing unless edit mode is on.
     */
    public void setCheck(int position) {
        if (isEdite) {
            boolean isCheck = checkedSet.contains(data.get(position).correlationId + "*" + data.get(position).correlationType);
            if (!isCheck) {
                isCheck = true;
            } else {
                isCheck = false;
            }
            data.get(position).isCheck = isCheck;
            if (isCheck) {
                checkedSet.add(data.get(position).correlationId + "*" + data.get(position).correlationType);
            } else {
                checkedSet.remove(data.get(position).correlationId + "*" + data.get(position).correlationType);
            }
            notifyDataSetChanged();
        }
    }

}
