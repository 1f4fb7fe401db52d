/*
 * Adapts a list of categories to rows, each with the category name and up to MAX_ACCOUNTS person
 * cells. The cells are created once per row view and kept in a ViewHolder; each bind fills the
 * first cells with people and hides the rest. Each visible cell carries its AccountEntity as its
 * tag, and this adapter is the click listener of every cell, so onClick reads that tag to open the
 * person's home page.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.SearchContentEntity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.List;

/**
 * One row a category: its name, then the avatars and names of its people. Also serves as the
 * click listener of every person cell; a click opens that person's home page.
 */
public class SearchContentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * People shown in a row; more would not fit the screen width.
     */
    private static final int MAX_ACCOUNTS = 4;

    /**
     * Used both to inflate rows and cells and to start the home page activity on click.
     */
    private Context context = null;
    /**
     * Null until setData; getCount then reports 0.
     */
    private List<SearchContentEntity> dataList = null;

    public SearchContentAdapter(Context mContext) {
        context = mContext;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public SearchContentEntity getItem(int position) {
        // No null check; relies on positions below getCount.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search_content, null);
            viewHolder = new ViewHolder();
            viewHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            LinearLayout accounts = (LinearLayout) convertView.findViewById(R.id.account_layout);
            // The cells are made once per row view and refilled on every bind.
            for (int i = 0; i < MAX_ACCOUNTS; i++) {
                // Each cell is inflated against the row's account_layout, so it gets that layout's
                // params, and is added by hand.
                View cell = LayoutInflater.from(context).inflate(R.layout.list_item_search_content_account,
                        accounts, false);
                accounts.addView(cell);
                viewHolder.cells[i] = cell;
                viewHolder.heads[i] = (AsyncImageView) cell.findViewById(R.id.user_headicon);
                viewHolder.names[i] = (TextView) cell.findViewById(R.id.text_name);
                // One listener serves every cell; which person was clicked is known only from the
                // cell's tag.
                cell.setOnClickListener(this);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SearchContentEntity info = dataList.get(position);
        viewHolder.categoryName.setText(info.categoryName);
        List<AccountEntity> accountList = info.accountList;
        // A category without a list gets size 0, so all its cells are hidden.
        int size = accountList == null ? 0 : accountList.size();
        // Binds exactly MAX_ACCOUNTS cells: a category with 6 people shows the first 4, and one
        // with 2 shows 2 and hides 2.
        for (int i = 0; i < MAX_ACCOUNTS; i++) {
            View cell = viewHolder.cells[i];
            // Cells beyond the category's people stay in place but invisible, so the avatars keep
            // their columns.
            if (i < size) {
                AccountEntity account = accountList.get(i);
                cell.setVisibility(View.VISIBLE);
                // The tag is what onClick reads, so it must be set again on every bind for a
                // reused row.
                cell.setTag(account);
                viewHolder.heads[i].displayImage(account.image);
                viewHolder.names[i].setText(UIHelper.getName(account.nickName, account.account));
            } else {
                cell.setVisibility(View.INVISIBLE);
                // Clearing the tag keeps a hidden cell from opening the previous row's person.
                cell.setTag(null);
            }
        }
        return convertView;
    }

    /**
     * Arrays sized by MAX_ACCOUNTS, filled in the same order as the cells were added.
     */
    static class ViewHolder {
        TextView categoryName = null;
        View[] cells = new View[MAX_ACCOUNTS];
        AsyncImageView[] heads = new AsyncImageView[MAX_ACCOUNTS];
        TextView[] names = new TextView[MAX_ACCOUNTS];
    }

    /**
     * Keeps the list by reference and refreshes the rows.
     */
    public void setData(List<SearchContentEntity> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A null tag means a hidden cell, so the click does nothing.
        AccountEntity account = (AccountEntity) v.getTag();
        if (account != null) {
            // The display name is computed the same way as in the cell, and the account is passed
            // along to the home page.
            UIHelper.startUserHomeActivity(context, UserHomePageActivity.class,
                    UIHelper.getName(account.nickName, account.account), account.account);
        }
    }
}
