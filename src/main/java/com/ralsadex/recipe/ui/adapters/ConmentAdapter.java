/*
 * Builds the compact comment lines shown inside a feed item, each a single styled text of the form
 * sender:content or sender, reply label, target:content, with the names coloured. getView recycles
 * or inflates the row through getViewHolder, stores the item in the info field, and showInfo then
 * formats it from that shared state. Both info and viewHolder must therefore be set before
 * showInfo runs. The list given to setData is held by reference, and a null list makes the adapter
 * empty.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.widgets.MyTextView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.List;

public class ConmentAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ViewHolder viewHolder;

    /**
     * Item currently being rendered; written by getView and read by showInfo.
     */
    private CommentEntity info;
    private List<CommentEntity> dataList = null;

    public ConmentAdapter(Context mContext) {
        this.context = mContext;
    }

    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public CommentEntity getItem(int position) {
        return this.dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private View getViewHolder(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_conment, null);
            viewHolder = new ViewHolder();
            viewHolder.desc = (MyTextView) convertView.findViewById(R.id.tv_describation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getViewHolder(convertView, position);
        info = dataList.get(position);

        showInfo();

        return convertView;
    }

    private void showInfo() {
        if (info != null) {
            String account = info.nickName;
            String toAccount = "";
            String showText;
            // A parent id of 0 or -1 marks a top-level comment, which has no target name, so
            // toAccount stays empty and only the sender span is applied below.
            if (info.parentCommentId == -1 || info.parentCommentId == 0) {
                if (StringUtils.isEmpty(account)) {
                    account = info.account;
                }
                // Newlines are stripped from the content before joining; for an empty nickname,
                // account "ann" and content "hi\nthere" the text is "ann:hithere".
                showText = account +":"+ info.content.replace("\n", "");

            } else {
                toAccount = info.toNickName;
                if (StringUtils.isEmpty(account)) {
                    account = info.account;
                }
                if (StringUtils.isEmpty(toAccount)) {
                    toAccount = info.toAccount;
                }
                showText = account +context.getString(R.string.reply)+toAccount+":"+ info.content.replace("\n", "");
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(showText);

            // Two separate span objects are needed because setting the same span object again
            // would move it rather than add a second coloured range.
            ForegroundColorSpan blueSpanOne = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.blue_dark));
            ForegroundColorSpan blueSpanTwo = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.blue_dark));

            // The first span colours the sender name, which starts at index 0 of the built text.
            builder.setSpan(blueSpanOne, 0, account.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!StringUtils.isEmpty(toAccount)) {
                // The second span starts two characters after the sender name and runs for the
                // target name's length; for sender "Ann" and target "Bob" it covers indices 5 to
                // 8.
                builder.setSpan(blueSpanTwo, account.length() + 2, account.length() + 2 + toAccount.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.desc.setText(builder);
        }
    }

    public void setData(List<CommentEntity> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void onClick(View v) {
       int positon = (int)v.getTag();
        UIHelper.startUserHomeActivity(context, UserHomePageActivity.class,
                UIHelper.getName(dataList.get(positon).nickName, dataList.get(positon).account),dataList.get(positon).account);
    }

    static class ViewHolder {
        MyTextView desc;
    }
}
