/*
 * Shows search results in two stacked sections, a top one filled into the detail container and a
 * bottom one filled into the photo container, each showing at most three rows. The top section is
 * filled first and the progress overlay is shown; the bottom section comes later and hides the
 * overlay. Every row and each "more" link sends clicks to this view's onClick. onClick reads which
 * section a row is in from the row's tag and passes a click type and position to the registered
 * listener.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.SearchEntity;

import java.util.List;

/**
 * One inflated layout holds both sections; the fields keep references into it so each setData call
 * can clear and refill its own container.
 */
public class SearchView extends LinearLayout implements View.OnClickListener {

    public static final int SEARCH_CLICK_TYPE_TOP = 0;

    public static final int SEARCH_CLICK_TYPE_TOP_MORE = 1;

    public static final int SEARCH_CLICK_TYPE_BOTTOM = 2;

    public static final int SEARCH_CLICK_TYPE_BOTTOM_MORE = 3;

    /**
     * Sets the number of rows shown in each section and the offset added to bottom-row tags, so
     * top tags stay in 0..2 and bottom tags in 3..5.
     */
    private static final int MAX_SEARCH_SIZE = 3;

    private LinearLayout rootView;

    private List<SearchEntity> topLists;

    private List<SearchEntity> bottomLists;

    private Context mContext;

    private RelativeLayout progressBar;

    private ViewGroup detailContainerLayout;

    private ViewGroup photoContainerLayout;

    private LinearLayout photolLayout;

    private TextView moreDetailTxt;

    private TextView morePhotoTxt;

    // listeners
    private OnSearchItemClickListener mOnSearchItemClickListener;

    /**
     * The single callback for all row and "more" clicks; params carries one int, which is 0 for
     * the two "more" types.
     */
    public interface OnSearchItemClickListener {

        /**
         * @param type SearchView.SEARCH_CLICK_TYPE_TOP,SEARCH_CLICK_TYPE_TOP_MORE,SEARCH_CLICK_TYPE_BOTTOM,SEARCH_CLICK_TYPE_BOTTOM_MORE
         * @param params position of the clicked item within its list
         */
        public void onClick(int type, Object... params);
    }

    // end listeners

    public SearchView(Context context) {
        // Passes a null attribute set to the two-argument constructor, so this path also inflates
        // and attaches the layout.
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        // Inflated with no parent and added as a child at the end of the constructor, so the
        // layout's own root params are not applied here.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_view, null);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.item_progress);
        detailContainerLayout = (ViewGroup) rootView.findViewById(R.id.search_container_detail);
        photolLayout = (LinearLayout) rootView.findViewById(R.id.search_photo);
        photoContainerLayout = (ViewGroup) rootView.findViewById(R.id.search_container_photo);
        moreDetailTxt = (TextView) rootView.findViewById(R.id.more_detail);
        morePhotoTxt = (TextView) rootView.findViewById(R.id.more_photo);
        // Both "more" links share this view's onClick, which tells them apart by view id.
        moreDetailTxt.setOnClickListener(this);
        morePhotoTxt.setOnClickListener(this);

        this.addView(rootView);
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener mOnSearchItemClickListener) {
        this.mOnSearchItemClickListener = mOnSearchItemClickListener;
    }

    /**
     * Hides the bottom section and drops its rows; updateBottom makes the section visible again
     * when bottom data arrives.
     */
    public void initView() {
        photolLayout.setVisibility(View.GONE);
        photoContainerLayout.removeAllViews();
    }

    /**
     * Expects to be called before setDataBottom: it rebuilds the top rows and leaves the progress
     * overlay on until setDataBottom hides it.
     */
    public void setDataTop(List<SearchEntity> searchLists) {
        this.topLists = searchLists;
        updateTop();
        showProgress();
    }

    public void setDataBottom(List<SearchEntity> searchLists) {
        this.bottomLists = searchLists;
        updateBottom();
        hideProgress();
    }

    /**
     * Rebuilds the top container from scratch on every call, so calling it again never adds
     * duplicate rows.
     */
    private void updateTop() {
        detailContainerLayout.removeAllViews();
        if (topLists == null || topLists.size() == 0) {
            setTopEmpty();
            return;
        }
        int size = topLists.size();
        // For example, five results give three rows and a visible "more" link, and three results
        // give three rows with the link hidden.
        if (size > MAX_SEARCH_SIZE) {
            size = MAX_SEARCH_SIZE;
            moreDetailTxt.setVisibility(View.VISIBLE);
        } else {
            moreDetailTxt.setVisibility(View.GONE);
        }
        /*
         * 轮询每一个结果，判断哪些需要去显示，并填充数据
         */
        for (int i = 0; i < size; i++) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_fuzzy_search, null);
            LinearLayout item = (LinearLayout) view.findViewById(R.id.list_item);
            item.setBackgroundResource(R.drawable.setting_item_selector);
            // The tag is the raw list index (0..2), which onClick treats as a top row because it
            // is below MAX_SEARCH_SIZE.
            item.setTag(i);
            item.setOnClickListener(this);

            SearchEntity search = topLists.get(i);
            // A null entry skips the row, so later rows keep their own list index as the tag and
            // positions reported to the listener stay list indices.
            if (search != null) {
                // Reads child views by position, so this depends on the exact nesting in
                // list_item_fuzzy_search: image then text column, and the column holds name,
                // author, ingredients and a row of two counts.
                LinearLayout father = (LinearLayout) view.getChildAt(0);
                AsyncImageView img = (AsyncImageView) father.getChildAt(0);
                LinearLayout child = (LinearLayout) father.getChildAt(1);
                TextView menuName = (TextView) child.getChildAt(0);
                TextView author = (TextView) child.getChildAt(1);
                TextView Ingres = (TextView) child.getChildAt(2);
                LinearLayout subChild = (LinearLayout) child.getChildAt(3);
                TextView doNum = (TextView) subChild.getChildAt(0);
                TextView LikeNum = (TextView) subChild.getChildAt(1);
                menuName.setText(search.name);
                author.setText(search.nickname);
                Ingres.setText(search.mainIngres);
                // The format string from resources takes the count as its argument.
                doNum.setText(String.format(mContext.getString(R.string.text_somebody_work),
                        search.doneNumber));
                LikeNum.setText(String.format(mContext.getString(R.string.text_somebody_parise),
                        search.likeNumber));
                img.displayImage(search.mainImg);
                detailContainerLayout.addView(view);
            }
        }
    }

    /**
     * Works like updateTop, but it also makes the bottom section visible and shifts each row tag
     * by MAX_SEARCH_SIZE.
     */
    private void updateBottom() {
        photolLayout.setVisibility(View.VISIBLE);
        photoContainerLayout.removeAllViews();

        if (bottomLists == null || bottomLists.size() == 0) {
            setBottomEmpty();
            return;
        }
        int size = bottomLists.size();
        if (size > MAX_SEARCH_SIZE) {
            size = MAX_SEARCH_SIZE;
            morePhotoTxt.setVisibility(View.VISIBLE);
        } else {
            morePhotoTxt.setVisibility(View.GONE);
        }

        /*
         * 轮询每一个结果，判断哪些需要去显示，并填充数据
         */
        for (int i = 0; i < size; i++) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_fuzzy_search, null);
            LinearLayout item = (LinearLayout) view.findViewById(R.id.list_item);
            item.setBackgroundResource(R.drawable.setting_item_selector);
            // For example, bottom index 1 gets tag 4, which onClick turns back into a BOTTOM click
            // at position 1.
            item.setTag(i + MAX_SEARCH_SIZE);
            //格式化id 后续列表点击时有需要用到
            item.setOnClickListener(this);
            SearchEntity search = bottomLists.get(i);
            if (search != null) {
                LinearLayout father = (LinearLayout) view.getChildAt(0);
                AsyncImageView img = (AsyncImageView) father.getChildAt(0);
                LinearLayout child = (LinearLayout) father.getChildAt(1);
                TextView menuName = (TextView) child.getChildAt(0);
                TextView author = (TextView) child.getChildAt(1);
                TextView Ingres = (TextView) child.getChildAt(2);
                LinearLayout subChild = (LinearLayout) child.getChildAt(3);
                TextView doNum = (TextView) subChild.getChildAt(0);
                TextView LikeNum = (TextView) subChild.getChildAt(1);
                menuName.setText(search.name);
                author.setText(search.nickname);
                Ingres.setText(search.mainIngres);
                doNum.setText(String.format(mContext.getString(R.string.text_somebody_work),
                        search.doneNumber));
                LikeNum.setText(String.format(mContext.getString(R.string.text_somebody_parise),
                        search.likeNumber));
                img.displayImage(search.mainImg);
                photoContainerLayout.addView(view);
            }
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 菜名这栏没搜到结果
     */
    private void setTopEmpty() {
        moreDetailTxt.setVisibility(View.GONE);
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.search_empty_view, null);
        detailContainerLayout.addView(view);
    }

    /**
     * 照片这栏没搜到结果
     */
    private void setBottomEmpty() {
        morePhotoTxt.setVisibility(View.GONE);
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.search_empty_view, null);
        photoContainerLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_item:
                // Every row has the list_item id, so the tag alone tells the sections apart: tags
                // 3 and above belong to the bottom section.
                int pos = (Integer) v.getTag();
                if (pos >= MAX_SEARCH_SIZE) {
                    if (mOnSearchItemClickListener != null) {
                        mOnSearchItemClickListener.onClick(SEARCH_CLICK_TYPE_BOTTOM,
                                pos - MAX_SEARCH_SIZE);
                    }
                } else if (mOnSearchItemClickListener != null) {
                    mOnSearchItemClickListener.onClick(SEARCH_CLICK_TYPE_TOP, pos);
                }
                break;

            case R.id.more_detail:
                if (mOnSearchItemClickListener != null) {
                    // "More" clicks carry 0 as the param because no single row is meant.
                    mOnSearchItemClickListener.onClick(SEARCH_CLICK_TYPE_TOP_MORE, 0);
                }
                break;

            case R.id.more_photo:
                if (mOnSearchItemClickListener != null) {
                    mOnSearchItemClickListener.onClick(SEARCH_CLICK_TYPE_BOTTOM_MORE, 0);
                }
                break;

            default:
                break;
        }
    }
}
