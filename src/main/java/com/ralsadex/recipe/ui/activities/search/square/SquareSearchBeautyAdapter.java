/*
 * Adapts a list of AccountEntity search results to rows of avatar, name and signature. setData
 * replaces the list and refreshes the rows, and getView binds each row through a ViewHolder stored
 * as the reused view's tag. Before the first setData, getCount reports 0, so the other methods are
 * not reached with a null list.
 */
package com.ralsadex.recipe.ui.activities.search.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.List;

/**
 * People found by nickname: avatar, name and signature. The list passed in is held by reference,
 * so the caller's later additions appear after notifyDataSetChanged.
 */
public class SquareSearchBeautyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Null until setData receives a non-null list.
     */
    private List<AccountEntity> accountList = null;

    public SquareSearchBeautyAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return accountList == null ? 0 : accountList.size();
    }

    @Override
    public AccountEntity getItem(int position) {
        // No null check: this relies on being called only for positions below getCount.
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row view is inflated and its holder attached only when there is none to reuse;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            // Passing parent with false applies its layout params without adding the view, since
            // the list adds it.
            convertView = inflater.inflate(R.layout.list_item_square_beauty_search, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.userHead = (AsyncImageView) convertView.findViewById(R.id.user_headicon);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.userInfo = (TextView) convertView.findViewById(R.id.user_focus_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AccountEntity account = accountList.get(position);
        // The name comes from UIHelper.getName with the nickname and the account.
        viewHolder.userName.setText(UIHelper.getName(account.getNickName(), account.getAccount()));
        // Every field is set on every bind, so a reused row never keeps the previous person's text
        // or image.
        viewHolder.userInfo.setText(account.signature);
        viewHolder.userHead.displayImage(account.image);
        return convertView;
    }

    /**
     * Static and tied to the row view's tag, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        AsyncImageView userHead = null;
        TextView userName = null;
        TextView userInfo = null;
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void setData(List<AccountEntity> accountList) {
        if (accountList != null) {
            this.accountList = accountList;
            this.notifyDataSetChanged();
        }
    }

}
