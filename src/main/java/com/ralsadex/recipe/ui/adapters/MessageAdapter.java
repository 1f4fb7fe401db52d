/*
 * Displays message-center entries as rows of sender avatar and message text. setData stores the
 * list, and getView binds each entry through a view holder cached in the row's tag so that
 * recycled rows skip the view lookups. Rows carry no name, time or selection, and the adapter sets
 * no click listeners.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.MsgCenterEntity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<MsgCenterEntity> infosList = null;
    private Context mContext = null;

    public MessageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Empty until a list is set.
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
        TextView userMessage = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh inflation creates a holder; a reused row brings its own holder back from
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_message, null);
            viewHolder = new ViewHolder();
            viewHolder.userIcon = (AsyncImageView) convertView.findViewById(R.id.user_head);
            viewHolder.userMessage = (TextView) convertView.findViewById(R.id.message_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.userIcon.setTag(position);
        MsgCenterEntity msg = infosList.get(position);
        viewHolder.userMessage.setText(msg.content);
        viewHolder.userIcon.displayImage(msg.fromImage);

        return convertView;
    }

    /**
     * Keeps the caller's list reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setData(List<MsgCenterEntity> infosList) {
        this.infosList = infosList;
    }
}
