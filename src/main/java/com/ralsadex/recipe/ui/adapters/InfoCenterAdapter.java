/*
 * Binds message-center entries to list rows, each with sender avatar, display name, content,
 * timestamp and a delete check box shown only in edit mode. Selection is tracked twice, in each
 * entity's isCheck flag and in checkedSet, which holds each selected entry's id as a string.
 * Check-box clicks in onClick, single-entry toggles in setCheck and the bulk editAll all update
 * both. The caller reads the selected ids with getChecked and resets them with clearChecked.
 * editAll, including the call made by setData, changes the selection only while edit mode is on.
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
import com.ralsadex.recipe.entity.MsgCenterEntity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.HashSet;
import java.util.List;

public class InfoCenterAdapter extends BaseAdapter implements View.OnClickListener {
    private List<MsgCenterEntity> infosList = null;
    private Context mContext = null;
    /**
     * Edit-mode flag; it controls check-box visibility and whether editAll and setCheck do
     * anything.
     */
    private boolean isEdite;
    /**
     * String ids of selected entries; adding the same id twice leaves one entry, and the set is
     * not reset when setData swaps the list.
     */
    private HashSet<String> checkedSet = new HashSet<String>();

    public InfoCenterAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Zero rows until setData supplies a list.
        return infosList == null ? 0 : infosList.size();
    }

    @Override
    public MsgCenterEntity getItem(int position) {
        return infosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        AsyncImageView userIcon = null;
        TextView userName = null;
        TextView userComment = null;
        TextView publishTime = null;
        CheckBox editBox = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_info_center, null);
            viewHolder = new ViewHolder();
            viewHolder.userIcon = (AsyncImageView)convertView.findViewById(R.id.iv_user);
            viewHolder.userName = (TextView)convertView.findViewById(R.id.user_name);
            viewHolder.userComment = (TextView)convertView.findViewById(R.id.user_comment);
            viewHolder.publishTime = (TextView)convertView.findViewById(R.id.publish_time);
            viewHolder.editBox = (CheckBox)convertView.findViewById(R.id.cb_delete);
            convertView.setTag(viewHolder);
            // The avatar listener is attached once per inflated row; the position it reads comes
            // from the tag that is refreshed on every bind below.
            viewHolder.userIcon.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Check state is taken from checkedSet rather than left as it was, so a recycled row shows
        // the selection of the entry now bound to it.
        viewHolder.editBox.setChecked(checkedSet.contains(StringUtils.toString(infosList.get(position).id)));
        if (isEdite) {
            viewHolder.editBox.setVisibility(View.VISIBLE);
            viewHolder.editBox.setOnClickListener(this);
            // The position tag lets onClick find which entry the clicked box belongs to.
            viewHolder.editBox.setTag(position);
        } else {
            viewHolder.editBox.setVisibility(View.GONE);
        }
        // Set on every bind so a reused avatar opens the profile of the entry it now shows.
        viewHolder.userIcon.setTag(position);
        MsgCenterEntity msg = infosList.get(position);
        viewHolder.userComment.setText(msg.content);
        viewHolder.userIcon.displayImage(msg.fromImage);
        viewHolder.userName.setText(UIHelper.getName(msg.fromNickName, msg.fromAccount));
        viewHolder.publishTime.setText(DateUtils.unixTimestampToDate(msg.createTime));


        return convertView;
    }

    /**
     * Replaces the list and, in edit mode, immediately applies select-all or select-none to it.
     */
    public void setData(List<MsgCenterEntity> infosList, boolean isAll) {
        this.infosList = infosList;
        editAll(isAll);
    }
    
    public void edit(boolean isEdite) {
        this.isEdite = isEdite;
        notifyDataSetChanged();
    }
    
    /**
     * Example: in edit mode with three entries and isAll true, all three isCheck flags become true
     * and their three ids enter checkedSet; with isAll false the flags are cleared and the set is
     * emptied. Outside edit mode nothing changes and no redraw is requested.
     */
    public void editAll(boolean isAll) {
        if (isEdite) {
            int i = 0;
            for (MsgCenterEntity msgCenterEntity : infosList) {
                if (isAll) {
                    infosList.get(i).isCheck = true;
                    checkedSet.add(StringUtils.toString(infosList.get(i).id));
                } else {
                    infosList.get(i).isCheck = false;
                    checkedSet.clear();
                }
                i++;
            }
            notifyDataSetChanged();
        }
        
    }

    /**
     * Returns the adapter's own set, so changes made by the caller alter the adapter's selection.
     */
    public HashSet<String> getChecked() {
        return checkedSet;
    }
    
    public void clearChecked() {
        checkedSet.clear();
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_user) {
            int positon = (Integer) v.getTag();
            UIHelper.startUserHomeActivity(mContext, UserHomePageActivity.class,
                UIHelper.getName(infosList.get(positon).fromNickName, infosList.get(positon).fromAccount),
                infosList.get(positon).fromAccount);
        } else {
            // The check box has already toggled itself when the listener runs, so its new state is
            // mirrored into the set and the flag; no redraw is needed because the box already
            // shows it.
            boolean isChecked = ((CheckBox) v).isChecked();
            int positon = (Integer) v.getTag();
            if (isChecked) {
                checkedSet.add(StringUtils.toString(infosList.get(positon).id));
            } else {
                checkedSet.remove(StringUtils.toString(infosList.get(positon).id));
            }
            infosList.get(positon).isCheck = isChecked;
        }
    }

    /**
     * Flips one entry's selection, keeping flag and set in step, then redraws so the check box
     * matches; ignored outside edit mode.
     */
    public void setCheck(int position) {
        if (isEdite) {
            boolean isCheck = infosList.get(position).isCheck;
            if (!isCheck) {
                isCheck = true;
            } else {
                isCheck = false;
            }
            infosList.get(position).isCheck = isCheck;
            if (isCheck) {
                checkedSet.add(StringUtils.toString(infosList.get(position).id));
            } else {
                 checkedSet.remove(StringUtils.toString(infosList.get(position).id));
            }
            notifyDataSetChanged();
        }
    }
}
