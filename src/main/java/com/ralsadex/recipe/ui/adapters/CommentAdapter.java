/*
 * Renders comments as rows with the author's avatar, name, publish time and text, where a reply is
 * prefixed by the reply label and the highlighted name of the person replied to. setData hands in
 * the list, which is held by reference and may be null for an empty adapter. getView first calls
 * getViewHolder, which inflates or recycles the row and leaves its holder in the shared viewHolder
 * field, then fills that holder. Tapping an avatar opens the commenter's home page, using the row
 * position stored in the avatar's tag to find the comment.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.base.utils.DateUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the holder of the row being bound; it is valid only from getViewHolder to the end of
     * the same getView call.
     */
    private ViewHolder viewHolder;

    private List<CommentEntity> commentList = null;

    public CommentAdapter(Context mContext) {
        this.context = mContext;
    }

    public int getCount() {
        return commentList == null ? 0 : commentList.size();
    }

    public CommentEntity getItem(int position) {
        return this.commentList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private View getViewHolder(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lsit_item_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.userHead = (AsyncImageView) convertView.findViewById(R.id.user_head);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.comment_author);
            viewHolder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
            viewHolder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            // The listener is attached once per inflated row and reads the position at click time,
            // so it keeps working after the row is recycled for another comment.
            viewHolder.userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    UIHelper.startUserHomeActivity(context, UserHomePageActivity.class,
                            UIHelper.getName(commentList.get(position).nickName, commentList.get(position).account)
                            , commentList.get(position).account);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getViewHolder(convertView, position);
        // recycled rows must point the avatar click at the current item
        viewHolder.userHead.setTag(position);
        viewHolder.userHead.displayImage(this.commentList.get(position).image);
        viewHolder.userName.setText(UIHelper.getName(this.commentList.get(position).nickName,
                this.commentList.get(position).account));
        viewHolder.publishTime.setText(DateUtils.unixTimestampToTimeDate(this.commentList.get(position).createTime));
        // Only a parent id of 0 is treated as a top-level comment; any other value, including -1,
        // takes the reply branch.
        int parentID =  this.commentList.get(position).parentCommentId;
        String toAccount = UIHelper.getName(this.commentList.get(position).toNickName,this.commentList.get(position).toAccount);
        String reply = context.getString(R.string.reply);
        if (parentID == 0) {
            viewHolder.commentContent.setText(this.commentList.get(position).content);
        } else {
            String content = reply+toAccount+":"+this.commentList.get(position).content;
            viewHolder.commentContent.setText(content);
            // The range passed to highlight runs from the label's length to that plus the target
            // name's length, so it covers exactly the target name: with a label of length r and
            // target "Bob", the text is label + "Bob:" + content and the range is r to r+3.
            UIHelper.highlight(viewHolder.commentContent, reply.length(), reply.length()+toAccount.length(), -1,
                    -1, context.getResources().getColor(R.color.blue_dark));
        }
        return convertView;
    }

    static class ViewHolder {
        AsyncImageView userHead = null;
        TextView userName = null;
        TextView commentContent = null;
        TextView publishTime = null;
    }

    public void setData(List<CommentEntity> commentList) {
        this.commentList = commentList;
    }
}
