/*
 * Renders comments, each row with author avatar, display name and text. getViewHolder prepares the
 * row and stores its holder in the shared viewHolder field, and getView then fills that holder
 * from the entry at the position, so the two must run one after the other per row. A comment with
 * a nonzero parentCommentId is shown as a reply: the reply label, the addressed user's name and a
 * colon precede the text, with the name highlighted. Tapping an avatar opens that author's profile
 * page.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.List;

public class NewCommentAdapter extends BaseAdapter {
    private List<CommentEntity> commentList = null;
    private Context context;
    private ViewHolder viewHolder;

    public NewCommentAdapter(Context mContext){
        context = mContext;
    }
    @Override
    public int getCount() {
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public CommentEntity getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
    	public AsyncImageView userHead = null;
    	public TextView userName = null;
    	public TextView commentContent = null;
        public CommentEntity entity = null;
    }

    private View getViewHolder(View convertView, final int position) {

        if ( convertView == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lsit_item_new_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.userHead = (AsyncImageView) convertView.findViewById(R.id.user_head);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.comment_author);
            viewHolder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
            // One listener per inflated row; it reads the position from the avatar's tag at tap
            // time, so it stays correct after the row is recycled.
            viewHolder.userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   int position = (Integer) v.getTag();
                    UIHelper.startUserHomeActivity(context, UserHomePageActivity.class,
                        UIHelper.getName(commentList.get(position).nickName, commentList.get(position).account),
                        commentList.get(position).account);
                }
            });
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
            
        }
        // Recycled rows must point at their current position
        viewHolder.userHead.setTag(position);

        // Only the first row shows the iv_conment image; other rows use INVISIBLE rather than
        // GONE, so every row keeps the same layout space.
        if ( position == 0) {
            convertView.findViewById(R.id.iv_conment).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.iv_conment).setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = getViewHolder(convertView, position);



        this.viewHolder.userHead.displayImage(commentList.get(position).image);
        this.viewHolder.userName.setText(UIHelper.getName(commentList.get(position).nickName, commentList.get(position).account));
        // Zero marks a top-level comment, shown without any prefix.
        int parentID = commentList.get(position).parentCommentId;
        String toAccount = UIHelper.getName(commentList.get(position).toNickName, commentList.get(position).toAccount);
        String reply = context.getString(R.string.reply);
        if ( parentID == 0 ) {
            this.viewHolder.commentContent.setText(commentList.get(position).content);
        } else {
            // Example: with a reply label of length 6 and a target name "Ann", the text is the
            // label, then "Ann:", then the content, and characters 6 to 9 are highlighted, which
            // covers exactly the name.
            String content = reply + toAccount+":"+ commentList.get(position).content ;
            this.viewHolder.commentContent.setText(content); 
            UIHelper.highlight(this.viewHolder.commentContent, reply.length(), reply.length() + toAccount.length(), -1, -1, context.getResources().getColor(R.color.blue_dark));
        }
        
        this.viewHolder.entity = commentList.get(0);

        return rowView;
    }

    /**
     * Stores the reference without redrawing.
     */
    public void setData(List<CommentEntity> commentList) {
        this.commentList = commentList;
    }
}
