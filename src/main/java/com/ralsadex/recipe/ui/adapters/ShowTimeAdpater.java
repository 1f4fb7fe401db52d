/*
 * Adapts a timeline of shared items to a list, one row per entry, with the second row drawn
 * differently from the rest. Entries live in a LinkedList filled by addItemLast, which appends, or
 * by addItemTop, which replaces everything; neither one notifies the list. getView binds the text,
 * the user icon and the first thumbnail, and toggles a cover overlay for video items. The second
 * row's separate view type keeps its altered views in their own recycling pool.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.ui.image.utils.ImageFetcher;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.common.imageloader.core.DisplayImageOptions;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.ShareTimeAdvertiseItem;
import com.ralsadex.recipe.entity.ShareTimelineV4Item;
import com.ralsadex.recipe.ui.fragments.ShowTimeFragment;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;

import java.util.LinkedList;
import java.util.List;

import view.XMCListView;

public class ShowTimeAdpater extends BaseAdapter {
    private Context mContext;

    private LinkedList<ShareTimelineV4Item> mInfos;

    private XMCListView mListView;

    private ShareTimeAdvertiseItem mAdvertiseItem;

    private DisplayImageOptions options;

    private ImageFetcher imageFetcher;

    public ShowTimeAdpater(Context context, XMCListView XMCListView) {
        mContext = context;
        mInfos = new LinkedList<ShareTimelineV4Item>();
        mListView = XMCListView;

        // All three image states (loading, failed, empty uri) show the same default drawable.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.search_img_default);
        builder.showImageOnLoading(R.drawable.search_img_default);
        builder.showImageForEmptyUri(R.drawable.search_img_default);
        options = builder.build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ShareTimelineV4Item duitangInfo = mInfos.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_show_time, parent, false);
            holder = new ViewHolder();
            holder.imageView = (AsyncImageView) convertView.findViewById(R.id.news_pic);
            holder.recipeName = (TextView) convertView.findViewById(R.id.recipe_name);
            holder.watchNum = (TextView) convertView.findViewById(R.id.watch_num);
            holder.watchImg = (ImageView) convertView.findViewById(R.id.iv_watch);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickname);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.userIcon = (AsyncImageView) convertView.findViewById(R.id.ic_face);
            holder.watchLay = (RelativeLayout) convertView.findViewById(R.id.watch_lay);
            holder.lineLay = (ImageView) convertView.findViewById(R.id.line_lay);
            holder.userLay = (LinearLayout) convertView.findViewById(R.id.user_lay);
            convertView.setTag(holder);

        } else {
            // A reused view may still carry the hidden sections or changed image height of a
            // banner row, so those are restored to visible and 200dp before binding.
            holder = (ViewHolder) convertView.getTag();
            holder.watchLay.setVisibility(View.VISIBLE);
            holder.lineLay.setVisibility(View.VISIBLE);
            holder.userLay.setVisibility(View.VISIBLE);
            holder.imageView.getLayoutParams().height = AndroidUtil.convertDIP2PX(mContext, 200);
        }

        // Position 1 always sets its own height: 215dp for a type-ADVERTISE entry and 150dp
        // otherwise. Other positions keep 200dp on reuse, or the layout's height when freshly
        // inflated.
        if (position == 1) {
            // type 4 at the second position is shown as a banner without user info
            if (ShowTimeFragment.ADVERTISE == duitangInfo.type) {
                // The banner row skips the name, icon, nickname and visit count, since those
                // sections are hidden.
                holder.imageView.getLayoutParams().height = AndroidUtil.convertDIP2PX(mContext, 215);
                holder.watchLay.setVisibility(View.GONE);
                holder.lineLay.setVisibility(View.GONE);
                holder.userLay.setVisibility(View.GONE);
            } else {
                holder.imageView.getLayoutParams().height = AndroidUtil.convertDIP2PX(mContext, 150);
                holder.recipeName.setText(duitangInfo.name);
                holder.userIcon.displayImage(duitangInfo.image);
                holder.nickName.setText(duitangInfo.nickName);
                holder.watchNum.setText(String.valueOf(duitangInfo.visitNumber));
            }
        } else {
            holder.recipeName.setText(duitangInfo.name);
            holder.userIcon.displayImage(duitangInfo.image);
            holder.nickName.setText(duitangInfo.nickName);
            holder.watchNum.setText(String.valueOf(duitangInfo.visitNumber));
        }
        try {
            // thumbnail may hold several comma-separated URLs, and only the first is shown, e.g.
            // "a.jpg,b.jpg" gives "a.jpg". A null thumbnail throws here; the exception is printed
            // and the row keeps whatever image it had.
            holder.imageView.displayImage(duitangInfo.thumbnail.split(",")[0], null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The holder is public and stores the bound entry, so code that reads a row's tag can
        // reach its data.
        holder.item = duitangInfo;

        // The cover overlay shows only for VIDEO entries and is hidden otherwise, which also
        // clears it from recycled rows.
        if (duitangInfo.type == ShowTimeFragment.VIDEO) {
            holder.cover.setVisibility(View.VISIBLE);
        } else {
            holder.cover.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types: position 1 alone uses type 1 and every other row uses type 0,
        // matching getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 1 ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addItemLast(List<ShareTimelineV4Item> datas) {
        mInfos.addAll(datas);
    }

    public void addItemTop(List<ShareTimelineV4Item> datas) {
        // Clearing before adding means a refresh from the top replaces the list rather than
        // prepending to it; the caller must call notifyDataSetChanged.
        mInfos.clear();
        mInfos.addAll(datas);
    }

    public static class ViewHolder {
        AsyncImageView imageView;

        TextView watchNum;

        TextView recipeName;

        TextView nickName;

        ImageView cover;

        AsyncImageView userIcon;

        RelativeLayout watchLay;

        ImageView lineLay;

        LinearLayout userLay;

        public ShareTimelineV4Item item;

        ImageView watchImg;
    }

}
