/*
 * Renders the discovery feed: each row shows the poster's avatar and name, a caption, a media
 * area, like and collect controls, and optional address, liker-avatar and comment sections. The
 * single click listener and the item click and long-click listeners passed to the constructor are
 * wired once per inflated row. getView stores the row position as a tag on each clickable child so
 * those shared listeners can tell which item was touched. getView sets the shared viewHolder and
 * info fields, then showFoodInfo reads them to fill the row, building fresh ZanListAdapter and
 * ConmentAdapter instances for the nested grid and list.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.DateUtils;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.DiscoverInfo;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.DiscoveryView;
import com.ralsadex.recipe.ui.widgets.InteractionView;

import java.util.List;

public class DiscoveryListAdapter extends BaseAdapter {
    private Context context;
    private ViewHolder viewHolder;
    /**
     * Shared by every clickable child of every row; the clicked view's tag carries the row
     * position.
     */
    private View.OnClickListener listener;
    /**
     * Set on each nested comment list; the list's own tag holds the outer row position, while the
     * click's position argument is the index within that comment list.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    private DiscoverInfo info;
    private List<DiscoverInfo> dataList = null;

    public DiscoveryListAdapter(Context context,
                                View.OnClickListener listener, AdapterView.OnItemClickListener itemClickListener,
                                AdapterView.OnItemLongClickListener itemLongClickListener) {
        super();
        this.context = context;
        this.listener = listener;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
    }

    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public DiscoverInfo getItem(int position) {
        return this.dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private View getViewHolder(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_discovery, null);
            viewHolder = new ViewHolder();
            viewHolder.headImg = (AsyncImageView) convertView.findViewById(R.id.head_img);
            viewHolder.headImg.setOnClickListener(listener);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.userName.setOnClickListener(listener);
            viewHolder.recipeDescription = (TextView) convertView.findViewById(R.id.recipe_description);
            viewHolder.recipeDescription.setOnClickListener(listener);
            viewHolder.dView = (DiscoveryView) convertView.findViewById(R.id.discovery_view);
            viewHolder.iView = (InteractionView) convertView.findViewById(R.id.inter_view);
            viewHolder.iView.setOnClickListener(listener);
            viewHolder.addressLayout = (LinearLayout) convertView.findViewById(R.id.address_line);
            viewHolder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.zan_line);
            viewHolder.zanGrid = (GridView) convertView.findViewById(R.id.zan_head);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address_tx);
            viewHolder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_rela);
            viewHolder.conmentList = (ListView) convertView.findViewById(R.id.conment_list);
            viewHolder.conmentList.setOnItemClickListener(itemClickListener);
            viewHolder.conmentList.setOnItemLongClickListener(itemLongClickListener);
            viewHolder.dividerTwo = (ImageView)convertView.findViewById(R.id.divider_two);
            viewHolder.dividerThree = (ImageView)convertView.findViewById(R.id.divider_three);
            viewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            viewHolder.tv_more.setOnClickListener(listener);
            viewHolder.zan_all = (TextView) convertView.findViewById(R.id.zan_all);
            viewHolder.buttomLin = (LinearLayout) convertView.findViewById(R.id.buttomLin);
            viewHolder.headLine = (RelativeLayout) convertView.findViewById(R.id.headLine);
            viewHolder.headLine.setOnClickListener(listener);

            viewHolder.checkDetailBtn = (Button)convertView.findViewById(R.id.check_detail_recipe);
            viewHolder.checkDetailBtn.setOnClickListener(listener);

            viewHolder.playerIv = (ImageView) convertView.findViewById(R.id.playerIv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row's DiscoveryView has clearCatch called before showFoodInfo gives it
            // the new item's images.
            viewHolder.dView.clearCatch();
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getViewHolder(convertView, position);
        info = dataList.get(position);
        // Every clickable child gets the current position so a recycled row reports the item it
        // now shows, not the one it was built for.
        viewHolder.iView.setPositon(position);
        viewHolder.headImg.setTag(position);
        viewHolder.userName.setTag(position);
        viewHolder.tv_more.setTag(position);
        viewHolder.recipeDescription.setTag(position);
        viewHolder.headLine.setTag(position);
        viewHolder.checkDetailBtn.setTag(position);

        viewHolder.conmentList.setTag(position);

        showFoodInfo();
        return convertView;
    }

    private void showFoodInfo() {
        viewHolder.headImg.displayImage(info.image);
        // The shown name falls back to the account when the nickname is empty; the caption below
        // reuses whatever text ends up in this view, so this step must run first.
        if (StringUtils.isEmpty(info.nickName)) {
            viewHolder.userName.setText(info.account);
        }else {
            viewHolder.userName.setText(info.nickName);
        }

        String description = "";
        // recipeType 1 and 2 prefix the caption with the name, a relative time from createTime and
        // a type-specific label; createTime must be numeric text or Long.parseLong throws. Any
        // other type gets no prefix, so the caption is just the description or the name.
        if(info.recipeType == 1) {
            description = viewHolder.userName.getText().toString()+" "+ DateUtils.timeLogic(Long.parseLong(info.createTime))
                    +context.getString(R.string.txt_learn)+":";
        } else if(info.recipeType == 2) {
            description = viewHolder.userName.getText().toString()+" "+ DateUtils.timeLogic(Long.parseLong(info.createTime))
                    +context.getString(R.string.txt_do)+":";
        }
        // For recipeType 2, name "ann", an empty description and name "Soup", the caption is "ann
        // " + time text + the do label + ":Soup".
        if(StringUtils.isEmpty(info.description)){
            description = description + info.name;
        }else{
            description = description + info.description;
        }
        viewHolder.recipeDescription.setText(description);

        // Only type 2 items show the check-detail button; type 3 items instead get the player icon
        // near the end of this method.
        if (info.type == 2){
            viewHolder.checkDetailBtn.setVisibility(View.VISIBLE);
        }else{
            viewHolder.checkDetailBtn.setVisibility(View.GONE);
        }

        // img and thumbnail are comma-separated lists and must not be null; full-size images and
        // thumbnails are passed to the view separately.
        viewHolder.dView.setOriginalImages(info.img.split(","));
        viewHolder.dView.setImages(info.thumbnail.split(","));
        viewHolder.dView.setType(info.type);
        viewHolder.dView.setId(info.videoId);

        viewHolder.iView.setCollection(info.isCollect);
        viewHolder.iView.setZan(info.isLike);

        // Becomes true when any of the address, like or comment sections is shown; the bottom
        // container is hidden only when all three are empty.
        boolean isVisible = false;

        if(StringUtils.isEmpty(info.address)){
            viewHolder.addressLayout.setVisibility(View.GONE);
            viewHolder.dividerTwo.setVisibility(View.GONE);
        }else{
            isVisible = true;
            viewHolder.dividerTwo.setVisibility(View.VISIBLE);
            viewHolder.addressLayout.setVisibility(View.VISIBLE);
            viewHolder.address.setText(info.address);
        }

        if (info.like == null || info.like.isEmpty()) {
            viewHolder.dividerThree.setVisibility(View.GONE);
            viewHolder.zanLayout.setVisibility(View.GONE);
        } else {
            isVisible = true;
            viewHolder.dividerThree.setVisibility(View.VISIBLE);
            viewHolder.zanLayout.setVisibility(View.VISIBLE);
            // A new ZanListAdapter holding this item's like list is built on every bind.
            ZanListAdapter zanAdpter = new ZanListAdapter(context);
            zanAdpter.setData(info.like);
            viewHolder.zanGrid.setAdapter(zanAdpter);
            zanAdpter.notifyDataSetChanged();
            // The total-count text appears only when likeTotalCount exceeds Constants.MAX_ZAN_NUM;
            // at or below it the line is hidden.
            if (info.likeTotalCount > Constants.MAX_ZAN_NUM) {
                viewHolder.zan_all.setVisibility(View.VISIBLE);
                viewHolder.zan_all.setText(String.format(context.getString(R.string.text_more_zan),info.likeTotalCount));
            } else {
                viewHolder.zan_all.setVisibility(View.GONE);
            }
        }

        if (info.comment == null || info.comment.isEmpty()) {
            viewHolder.commentLayout.setVisibility(View.GONE);
        } else {
            isVisible = true;
            viewHolder.commentLayout.setVisibility(View.VISIBLE);
            ConmentAdapter conmentAdpter = new ConmentAdapter(context);
            conmentAdpter.setData(info.comment);
            viewHolder.conmentList.setAdapter(conmentAdpter);
            // size the nested list to fit all its rows
            int totalHeight = 0;
            for (int i = 0; i < conmentAdpter.getCount(); i++) {
                // Each comment row is built outside the list and measured with unspecified size
                // specs (0, 0), which yields its natural height.
                View listItem = conmentAdpter.getView(i, null, viewHolder.conmentList);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = viewHolder.conmentList.getLayoutParams();
            // Height is the sum of row heights plus one divider per row; three rows of 40 px with
            // a 1 px divider give 120 + 3 = 123 px.
            params.height = totalHeight + viewHolder.conmentList.getDividerHeight() * conmentAdpter.getCount();
            viewHolder.conmentList.setLayoutParams(params);

            conmentAdpter.notifyDataSetChanged();

            // The more-comments link depends only on commentTotalCount being above 5, not on how
            // many comments the list holds.
            if (info.commentTotalCount > 5) {
                viewHolder.tv_more.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_more.setVisibility(View.GONE);
            }
        }

        if(isVisible){
            viewHolder.buttomLin.setVisibility(View.VISIBLE);
        }else{
            viewHolder.buttomLin.setVisibility(View.GONE);
        }

        if (info.type == 3) {
            viewHolder.playerIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playerIv.setVisibility(View.GONE);
        }
    }

    /**
     * The list is held by reference; after replacing it the owning list view needs
     * notifyDataSetChanged to redraw.
     */
    public void setData(List<DiscoverInfo> data) {
        this.dataList = data;
    }

    static class ViewHolder {
        AsyncImageView headImg;
        TextView userName;
        TextView recipeDescription;
        InteractionView iView;
        DiscoveryView dView;
        LinearLayout addressLayout;
        TextView address;
        RelativeLayout zanLayout;
        GridView zanGrid;
        TextView zan_all;
        RelativeLayout commentLayout;
        ListView conmentList;
        ImageView dividerTwo;
        ImageView dividerThree;
        TextView tv_more;
        LinearLayout buttomLin;
        RelativeLayout headLine;
        Button checkDetailBtn;
        ImageView playerIv;
    }
}
