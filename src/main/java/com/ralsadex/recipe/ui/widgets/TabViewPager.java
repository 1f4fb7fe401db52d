/*
 * Vertical layout built in code: a frame holding the title strip and underline, then the pager
 * filling the rest. initTabs makes one title view per resource with a fixed width. The pager
 * reports to this class as its page listener. onPageScrolled slides the underline in step with a
 * swipe, and onPageSelected recolours the titles. mTabWidth links the two, since it is both each
 * tab's width and the underline's step per page.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.recipe.R;

/**
 * A row of tab titles with a sliding underline above a ViewPager. Tapping a title shows its page,
 * and the underline and title colours follow the pager.
 */
public class TabViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

    private LinearLayout mTabStrip;
    private View mUnderline;
    private ViewPager mViewPager;
    /**
     * Starts empty so selectTab can run before initTabs without touching any tab.
     */
    private TextView[] mTabs = new TextView[0];
    /**
     * Pixels per tab; also the underline's width and its shift per page.
     */
    private int mTabWidth;

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The FrameLayout stacks the underline over the bottom of the title strip.
        FrameLayout tabFrame = new FrameLayout(context);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(HORIZONTAL);
        tabFrame.addView(mTabStrip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        mUnderline = new View(context);
        mUnderline.setBackgroundColor(ColorTextView.COLOR_FOCUS);
        // Width 0 keeps the underline invisible until initTabs sets it.
        tabFrame.addView(mUnderline, new FrameLayout.LayoutParams(0, dp(2), Gravity.BOTTOM));
        LayoutParams frameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The frame wraps its content and is centred, so tabs narrower than the view sit in the
        // middle.
        addView(tabFrame, frameParams);

        // FragmentPagerAdapter keys its fragments by the pager's id, so it needs a fixed one.
        mViewPager = new ViewPager(context);
        mViewPager.setId(R.id.tab_view_pager);
        mViewPager.setOnPageChangeListener(this);
        // Height 0 with weight 1 gives the pager all height left after the tabs.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * One tab a title, sharing widthPx equally; e.g. 2 titles in 700 px give tabs of 350 px.
     */
    public void initTabs(int[] titleResIds, int widthPx) {
        mTabStrip.removeAllViews();
        mTabs = new TextView[titleResIds.length];
        // Integer division drops the remainder; 3 titles in 1000 px give 333 px each, leaving 1 px
        // unused.
        mTabWidth = titleResIds.length == 0 ? 0 : widthPx / titleResIds.length;
        for (int i = 0; i < titleResIds.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titleResIds[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(0, dp(10), 0, dp(10));
            // Final copy so each click listener keeps its own page index.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            // LayoutParams here is LinearLayout's, matching the strip it is added to.
            mTabStrip.addView(tab, new LayoutParams(mTabWidth, LayoutParams.WRAP_CONTENT));
            mTabs[i] = tab;
        }
        mUnderline.getLayoutParams().width = mTabWidth;
        mUnderline.requestLayout();
        // Recolours and moves the underline for the page already showing, since rebuilding the
        // tabs reset both.
        selectTab(mViewPager.getCurrentItem());
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // A new adapter can change the current item, so the tabs are synced again.
        selectTab(mViewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            // Only the selected title gets the focus colour; all others are reset, so a previous
            // selection is cleared.
            mTabs[i].setTextColor(i == position ? ColorTextView.COLOR_FOCUS : ColorTextView.COLOR_UNFOCUS);
        }
        // Example: page 2 with 350 px tabs puts the underline at 700 px.
        mUnderline.setTranslationX(position * mTabWidth);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Follows the swipe continuously: page 0 half-way with 350 px tabs gives 175 px.
        mUnderline.setTranslationX((position + positionOffset) * mTabWidth);
    }

    @Override
    public void onPageSelected(int position) {
        // Colours change only when a page is settled on, while the underline moves on every scroll
        // step.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
