package view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the multi-column pull-to-refresh list view.XMCListView, built on the multi-column
 * list library (com.huewu.pla.lib.internal); no registry serves either. A simple working list: the
 * adapter's items are laid out in COLUMNS columns, each item going to the shorter column; a drag
 * scrolls it. Dragged down past the top far enough to show the whole header, it refreshes
 * (IXListViewListener.onRefresh) until stopRefresh; dragged up to its footer, or with the footer
 * clicked, it loads more (onLoadMore) until stopLoadMore. A tap on an item that doesn't take the
 * tap itself is reported to the OnItemClickListener with the item's adapter position.
 */
public class XMCListView extends PLA_AbsListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    static final int COLUMNS = 2;

    private ListAdapter mAdapter;
    private final List<View> mItems = new ArrayList<View>();
    private final List<Integer> mItemTypes = new ArrayList<Integer>();
    private final TextView mHeader;
    private final TextView mFooter;
    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;

    private boolean mPullRefreshEnabled;
    private boolean mPullLoadEnabled;
    private boolean mRefreshing;
    private boolean mLoading;
    private String mRefreshTime;

    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private int mMotionPosition = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public XMCListView(Context context) {
        this(context, null);
    }

    public XMCListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(pad, pad, pad, pad);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        showHeaderState(false);
        showFooterState();
        setPullLoadEnable(false);
        fillItems();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mItems.clear();
        mItemTypes.clear();
        fillItems();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setXMCOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnabled = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
        showHeaderState(false);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            showHeaderState(false);
            if (getScrollY() < 0) {
                scrollTo(0, 0);
            }
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            showFooterState();
        }
    }

    /** The adapter's views, one for each item, the old view handed back when its type is unchanged. */
    private void fillItems() {
        List<View> old = new ArrayList<View>(mItems);
        List<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
        mItems.clear();
        mItemTypes.clear();
        removeAllViewsInLayout();
        addViewInLayout(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Each adapter item gets its view at once and keeps it while scrolled out of sight, unlike
        // AbsListView-style lists, which build views only for visible positions and recycle the
        // rest.
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            View convert = i < old.size() && oldTypes.get(i) == type ? old.get(i) : null;
            View item = mAdapter.getView(i, convert, this);
            LayoutParams lp = item.getLayoutParams();
            addViewInLayout(item, -1, lp != null ? lp : generateDefaultLayoutParams());
            mItems.add(item);
            mItemTypes.add(type);
        }
        addViewInLayout(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private int columnWidth(int width) {
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int wrap = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeader.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY), wrap);
        mFooter.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY), wrap);
        int columnSpec = MeasureSpec.makeMeasureSpec(columnWidth(width), MeasureSpec.EXACTLY);
        for (View item : mItems) {
            int h = item.getLayoutParams().height;
            item.measure(columnSpec, h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) : wrap);
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int content = contentBottom(columnTops(width, false)) + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, content) : content;
        }
        setMeasuredDimension(width, height);
    }

    /** Column bottoms after placing every item; with layout set, the items are laid out too. */
    private int[] columnTops(int width, boolean layout) {
        int[] tops = new int[COLUMNS];
        java.util.Arrays.fill(tops, getPaddingTop());
        int columnWidth = columnWidth(width);
        for (View item : mItems) {
            int column = 0;
            for (int c = 1; c < COLUMNS; c++) {
                if (tops[c] < tops[column]) {
                    column = c;
                }
            }
            if (layout) {
                int left = getPaddingLeft() + column * columnWidth;
                item.layout(left, tops[column], left + item.getMeasuredWidth(), tops[column] + item.getMeasuredHeight());
            }
            tops[column] += item.getMeasuredHeight();
        }
        return tops;
    }

    private int contentBottom(int[] tops) {
        int bottom = getPaddingTop();
        for (int top : tops) {
            bottom = Math.max(bottom, top);
        }
        return mFooter.getVisibility() == GONE ? bottom : bottom + mFooter.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The header sits above the content, shown by scrolling above 0.
        mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        int[] tops = columnTops(r - l, true);
        int bottom = contentBottom(tops) - (mFooter.getVisibility() == GONE ? 0 : mFooter.getMeasuredHeight());
        mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mFooter.getMeasuredHeight());
        if (getScrollY() > maxScroll()) {
            scrollTo(0, maxScroll());
        }
        reportScroll();
    }

    private int maxScroll() {
        int bottom = contentBottom(columnTops(getWidth(), false)) + getPaddingBottom();
        return Math.max(0, bottom - getHeight());
    }

    private void reportScroll() {
        int first = -1;
        int visible = 0;
        int top = getScrollY();
        int bottom = top + getHeight();
        for (int i = 0; i < mItems.size(); i++) {
            View item = mItems.get(i);
            if (item.getBottom() > top && item.getTop() < bottom) {
                if (first < 0) {
                    first = i;
                }
                visible++;
            }
        }
        mFirstPosition = Math.max(0, first);
        if (mScrollListener != null) {
            mScrollListener.onScroll(this, mFirstPosition, visible, mItems.size());
        }
    }

    private void setScrollState(int state) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(this, state);
        }
    }

    private int itemAt(float x, float y) {
        int cx = (int) x + getScrollX();
        int cy = (int) y + getScrollY();
        for (int i = 0; i < mItems.size(); i++) {
            View item = mItems.get(i);
            if (cx >= item.getLeft() && cx < item.getRight() && cy >= item.getTop() && cy < item.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                mMotionPosition = itemAt(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    private void startDrag(float y) {
        mDragging = true;
        mLastY = y;
        mMotionPosition = -1;
        invalidate();
        setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                mMotionPosition = itemAt(ev.getX(), ev.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag(ev.getY());
                }
                if (mDragging) {
                    dragBy(mLastY - ev.getY());
                    mLastY = ev.getY();
                }
                return true;
            // A tap only ever becomes a click here; this stub has no long press, while AbsListView
            // reports a held item to its OnItemLongClickListener.
            case MotionEvent.ACTION_UP:
                // A drag stops where the finger lifts: no fling follows and the state goes
                // straight back to idle, whereas AbsListView flings on and reports
                // SCROLL_STATE_FLING.
                if (mDragging) {
                    endDrag();
                } else if (mMotionPosition >= 0 && mMotionPosition == itemAt(ev.getX(), ev.getY())) {
                    int position = mMotionPosition;
                    performItemClick(mItems.get(position), position, mAdapter.getItemId(position));
                }
                mMotionPosition = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endDrag();
                }
                mMotionPosition = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Scrolls by dy pixels; above the top only while pulling to refresh, at half the finger's speed. */
    private void dragBy(float dy) {
        int y = getScrollY();
        int target;
        if (y < 0 || (y == 0 && dy < 0)) {
            target = mPullRefreshEnabled || mRefreshing ? Math.min(0, y + (int) (dy / 2)) : 0;
        } else {
            target = Math.max(0, Math.min(maxScroll(), y + (int) dy));
        }
        if (target != y) {
            // This stub scrolls the whole view with scrollTo, while AbsListView moves its children
            // for ordinary scrolling.
            scrollTo(0, target);
            if (target < 0 && !mRefreshing) {
                showHeaderState(-target >= mHeader.getHeight());
            }
            reportScroll();
        }
    }

    private void endDrag() {
        mDragging = false;
        int y = getScrollY();
        if (y < 0) {
            if (!mRefreshing && mPullRefreshEnabled && -y >= mHeader.getHeight()) {
                mRefreshing = true;
                showHeaderState(false);
                scrollTo(0, -mHeader.getHeight());
                if (mListener != null) {
                    mListener.onRefresh();
                }
            } else {
                scrollTo(0, mRefreshing ? -mHeader.getHeight() : 0);
            }
        } else if (mFooter.getVisibility() != GONE && mFooter.getTop() < y + getHeight()) {
            startLoadMore();
        }
        reportScroll();
        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void startLoadMore() {
        if (mPullLoadEnabled && !mLoading && !mItems.isEmpty()) {
            mLoading = true;
            showFooterState();
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private void showHeaderState(boolean release) {
        String state = mRefreshing ? "Refreshing..." : release ? "Release to refresh" : "Pull down to refresh";
        mHeader.setText(mRefreshTime == null ? state : state + "\n" + mRefreshTime);
    }

    private void showFooterState() {
        mFooter.setText(mLoading ? "Loading..." : "More");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSelector != null && mMotionPosition >= 0 && mMotionPosition < mItems.size()) {
            View item = mItems.get(mMotionPosition);
            mSelector.setBounds(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
            mSelector.setState(new int[] {android.R.attr.state_pressed});
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
