/*
 * Wraps a list built by the subclass in a vertical LinearLayout between a header and a footer
 * LoadingLayout, and turns vertical drags at the list's end into scrolling of this whole layout. A
 * touch first reaches onInterceptTouchEvent, which records the down point and watches for a drag
 * start; once a drag starts, onTouchEvent moves the view through pullEvent and, on release, either
 * starts refreshing or springs back. mState goes from PULL_TO_REFRESH to RELEASE_TO_REFRESH while
 * the pull is longer than mHeaderHeight, to REFRESHING on release, and back only through
 * resetHeader. All movement is scrollTo on this view, either immediate through setHeaderScroll or
 * animated through smoothScrollTo.
 */
package com.ralsadex.base.ui.widgets.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 下拉上拉刷新基类: a list-like view between a header and a footer LoadingLayout, both kept just
 * out of sight by negative padding. Pulling the list down at its top (or up at its end, in
 * PULL_UP_TO_REFRESH mode) scrolls this view to reveal the layout; released past the layout's
 * height, it stays revealed and refreshing until resetHeader.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends LinearLayout {

	/** The layout moves by half the finger's travel. */
	private static final float FRICTION = 2.0f;
	/**
	 * Length of every animated scroll, both the spring back to 0 and the move to the refreshing
	 * position.
	 */
	private static final int SMOOTH_SCROLL_DURATION_MS = 250;

	/**
	 * The three values of mState: a drag moves between the first two, and REFRESHING holds until
	 * resetHeader.
	 */
	private static final int PULL_TO_REFRESH = 0x0;
	private static final int RELEASE_TO_REFRESH = 0x1;
	private static final int REFRESHING = 0x2;

	/**
	 * Created once in init by createRefreshableView; subclasses use it directly.
	 */
	protected T mRefreshableView;

	/**
	 * Holds the list and any empty view stacked in one frame, so the empty view covers the list.
	 */
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Measured height of the mode's layout; it is both the padding that hides the layout and the
	 * pull distance a release must pass to start a refresh.
	 */
	private int mHeaderHeight;

	/**
	 * The Mode constructor overwrites this default before init runs; the other constructors keep
	 * PULL_DOWN_TO_REFRESH.
	 */
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	/**
	 * Mode of the pull in progress; copied from mMode in init and again at each drag start, and
	 * used to pick the layout that reacts and the scroll direction.
	 */
	private Mode mCurrentMode;
	private int mState = PULL_TO_REFRESH;
	/**
	 * When true, both touch handlers swallow every event while REFRESHING, so neither the list nor
	 * this view moves.
	 */
	private boolean mDisableScrollingWhileRefreshing = true;
	private boolean mShowViewWhileRefreshing = true;

	/**
	 * Finger travel in pixels that a move must exceed before it counts as a pull.
	 */
	private int mTouchSlop;
	/**
	 * Y of the down event; pullEvent measures the whole pull from here, including the slop.
	 */
	private float mInitialMotionY;
	/**
	 * Set at the down event and at drag start, then on every move while dragging; before a drag
	 * the slop is measured from the down point.
	 */
	private float mLastMotionY;
	/**
	 * Once true, onInterceptTouchEvent takes the rest of the gesture from the list; it is cleared
	 * on up, cancel or resetHeader.
	 */
	private boolean mIsBeingDragged;

	/**
	 * Kept so the next setEmptyView can remove it from the wrapper.
	 */
	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * mMode is set before init so that the choice of layout and the padding follow it.
	 */
	public PullToRefreshAdapterViewBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mCurrentMode = mMode;

		// Runs from the base constructor, before any field initializers of the subclass have run.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Height 0 with weight 1 gives the wrapper all height left after the added layout.
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// Both layouts are created even though only one is added, so the label and style setters
		// never meet a null layout.
		mHeaderLayout = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH);
		mHeaderLayout.setPosition(0);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH);
		mFooterLayout.setPosition(1);
		if (mMode.canPullDown()) {
			addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if (mMode.canPullUp()) {
			addView(mFooterLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// UNSPECIFIED specs give the layout's natural height before any layout pass; for example,
		// a height of 60 px becomes a top padding of -60 that keeps the header just above the
		// visible area.
		LoadingLayout shown = mMode.canPullDown() ? mHeaderLayout : mFooterLayout;
		shown.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = shown.getMeasuredHeight();
		// Each layout sits just outside the visible area.
		setPadding(0, mMode.canPullDown() ? -mHeaderHeight : 0, 0, mMode.canPullUp() ? -mHeaderHeight : 0);
	}

	/**
	 * Builds the list shown between the header and the footer.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	protected final boolean getShowViewWhileRefreshing() {
		return mShowViewWhileRefreshing;
	}

	protected final int getHeaderHeight() {
		return mHeaderHeight;
	}

	protected final Mode getCurrentMode() {
		return mCurrentMode;
	}

	protected final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	/**
	 * Sets both layouts, whether or not they were added.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setSubHeaderText(label);
		mFooterLayout.setSubHeaderText(label);
	}

	public void setPullLabel(String pullLabel, Mode mode) {
		layoutFor(mode).setPullLabel(pullLabel);
	}

	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		layoutFor(mode).setRefreshingLabel(refreshingLabel);
	}

	public void setReleaseLabel(String releaseLabel, Mode mode) {
		layoutFor(mode).setReleaseLabel(releaseLabel);
	}

	public void setPullBackground(Drawable drawable, Mode mode) {
		layoutFor(mode).setBackgroundDrawable(drawable);
	}

	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		layoutFor(mode).setLoadingDrawable(drawable);
	}

	public void setTextSize(float size, TextType type, Mode mode) {
		LoadingLayout layout = layoutFor(mode);
		if (type.isMain()) {
			layout.setTextSize(size);
		} else if (type.isSub()) {
			layout.setSubTextSize(size);
		}
	}

	public void setTextColor(ColorStateList color, TextType type, Mode mode) {
		LoadingLayout layout = layoutFor(mode);
		if (type.isMain()) {
			layout.setTextColor(color);
		} else if (type.isSub()) {
			layout.setSubTextColor(color);
		}
	}

	/**
	 * PULL_UP_TO_REFRESH picks the footer, and any other mode picks the header.
	 */
	private LoadingLayout layoutFor(Mode mode) {
		return mode.canPullUp() ? mFooterLayout : mHeaderLayout;
	}

	/**
	 * Shown by the list while its adapter is empty, laid over the list.
	 */
	public final void setEmptyView(View newEmptyView) {
		// Removing the previous view first keeps at most one empty view in the wrapper.
		if (mEmptyView != null) {
			mRefreshableViewWrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			// A view inflated elsewhere may still have a parent.
			if (newEmptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) newEmptyView.getParent()).removeView(newEmptyView);
			}
			// Added after the list, so the frame draws it over the list.
			mRefreshableViewWrapper.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Lists that implement EmptyViewMethodAccessor receive the view through
		// setEmptyViewInternal; all others receive it through AbsListView.setEmptyView.
		if (mRefreshableView instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
		} else {
			mRefreshableView.setEmptyView(newEmptyView);
		}
		mEmptyView = newEmptyView;
	}

	/**
	 * Back to the pull state with the layouts out of sight.
	 */
	protected void resetHeader() {
		// Clearing the state and the drag flag lets the next gesture start a fresh pull, and
		// scrolling to 0 hides both layouts again behind the padding.
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		smoothScrollTo(0);
	}

	/**
	 * @param doScroll true scrolls the refreshing layout fully into sight
	 */
	protected void setRefreshingInternal(boolean doScroll) {
		// REFRESHING stops pullEvent from changing labels and stops checkDragStart from starting a
		// new drag.
		mState = REFRESHING;
		if (mCurrentMode.canPullDown()) {
			mHeaderLayout.refreshing();
		} else {
			mFooterLayout.refreshing();
		}
		if (doScroll) {
			// A negative scrollY moves the content down; with a height of 60, a pull down scrolls
			// to -60 and shows exactly the header that the padding of -60 hides, while a pull up
			// scrolls to +60 and shows the footer.
			smoothScrollTo(mCurrentMode.canPullDown() ? -mHeaderHeight : mHeaderHeight);
		}
	}

	/**
	 * Scrolls this whole layout, so the list and both layouts move together.
	 */
	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	protected final void smoothScrollTo(int y) {
		final int from = getScrollY();
		// When the view is already at the target, no animator is created.
		if (from == y) {
			return;
		}
		final int to = y;
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt yields boxed Integers, which are unboxed here for scrollTo.
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/**
	 * The list is at the end the mode pulls from, with that end's item fully shown.
	 */
	private boolean isReadyForPull() {
		Adapter adapter = mRefreshableView.getAdapter();
		// With no adapter or no items, the list can always be pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mMode.canPullDown()) {
			// Ready only when item 0 is the first child and its top is not above the list's
			// getTop; a partly scrolled first item fails.
			if (mRefreshableView.getFirstVisiblePosition() <= 0) {
				View first = mRefreshableView.getChildAt(0);
				return first != null && first.getTop() >= mRefreshableView.getTop();
			}
		} else {
			// For example, with 10 items, first visible 3 and last visible 9, the check enters (9
			// ≥ 8), looks at child index 9 - 3 = 6, and is ready if that child's bottom is within
			// the list; a position that has not been laid out gives a null child and false.
			int lastPosition = mRefreshableView.getCount() - 1;
			if (mRefreshableView.getLastVisiblePosition() >= lastPosition - 1) {
				View last = mRefreshableView.getChildAt(lastPosition - mRefreshableView.getFirstVisiblePosition());
				return last != null && last.getBottom() <= mRefreshableView.getBottom();
			}
		}
		return false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true takes every event from the list while refreshing, and onTouchEvent then
		// swallows them too.
		if (mState == REFRESHING && mDisableScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The down event is only recorded here and never intercepted, so the list still
				// receives taps and its own scrolls.
				if (isReadyForPull()) {
					mInitialMotionY = mLastMotionY = event.getY();
					mIsBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				checkDragStart(event);
				break;
			default:
				break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent and the list
		// receives a cancel.
		return mIsBeingDragged;
	}

	/**
	 * Only a pull away from the end that is shown, past the touch slop, starts a drag.
	 */
	private void checkDragStart(MotionEvent event) {
		// Example: with a slop of 8 and a down at y 100, a move to 109 in PULL_DOWN_TO_REFRESH
		// gives dy 9 > 8, so the drag starts with mLastMotionY 109 while mInitialMotionY stays
		// 100; a move upward never starts this drag, so the list scrolls as usual.
		if (!mIsBeingDragged && mState != REFRESHING && isReadyForPull()) {
			float dy = event.getY() - mLastMotionY;
			if ((mMode.canPullDown() && dy > mTouchSlop) || (mMode.canPullUp() && -dy > mTouchSlop)) {
				mLastMotionY = event.getY();
				mIsBeingDragged = true;
				mCurrentMode = mMode;
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mState == REFRESHING && mDisableScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true claims a gesture that no child took, so its moves arrive here;
				// otherwise the gesture is passed on.
				if (isReadyForPull()) {
					mInitialMotionY = mLastMotionY = event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// A drag may start here when no child took the touch.
				checkDragStart(event);
				if (mIsBeingDragged) {
					// pullEvent reads this new position.
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release past the layout height starts refreshing and scrolls the layout fully
				// into view; any shorter pull springs back to 0.
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == RELEASE_TO_REFRESH) {
						setRefreshingInternal(true);
					} else {
						smoothScrollTo(0);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Follows the finger and switches between the pull and release labels at the layout's height.
	 */
	private void pullEvent() {
		int newHeight;
		if (mCurrentMode.canPullUp()) {
			// The min or max clamps the scroll to the pulling side, so dragging past the start
			// point leaves the view at 0 instead of showing the other end.
			newHeight = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			// Example: a down at 100 and a finger at 260 give min(-160, 0) / 2 = -80; with a
			// height of 60, |-80| > 60 switches to RELEASE_TO_REFRESH, and a finger back at 200
			// gives -50 and returns to PULL_TO_REFRESH.
			newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		setHeaderScroll(newHeight);
		// A scroll of 0 and the REFRESHING state both leave the labels untouched.
		if (newHeight != 0 && mState != REFRESHING) {
			LoadingLayout layout = mCurrentMode.canPullUp() ? mFooterLayout : mHeaderLayout;
			// The pull must be strictly longer than the height to arm a refresh; a pull exactly at
			// the height stays or becomes unarmed.
			if (mState == PULL_TO_REFRESH && mHeaderHeight < Math.abs(newHeight)) {
				mState = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (mState == RELEASE_TO_REFRESH && mHeaderHeight >= Math.abs(newHeight)) {
				mState = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}
}
