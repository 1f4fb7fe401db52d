/*
 * Negative top padding equal to the header's height hides the header. onTouchEvent turns a
 * downward pull into less negative padding and moves mHeadState through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING; changeHeaderView maps each state to the header's texts and
 * padding. The footer sits inside a FrameLayout wrapper, and mLoading keeps load-more calls apart.
 * The list is its own scroll listener and passes every call on to the caller's listener.
 */
package com.ralsadex.base.ui.widgets.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.recipe.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-to-refresh and load-more.
 * <p>
 * The refresh header is always the list's first row (position 0), hidden until pulled, so callers
 * index their data with position - 1. Pulling it down past its own height and releasing calls
 * OnRefreshListener.onRefresh; onRefreshComplete hides it again.
 * <p>
 * The load-more footer is added by setCanLoadMore(true). It calls OnLoadMoreListener.onLoadMore
 * when tapped or, with auto load on (the default), when the list is scrolled to its end; further
 * calls wait for onLoadMoreComplete.
 */
public class TListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** The finger moves the header by a third of its own travel. */
	private static final int RATIO = 3;

	/**
	 * The values of mHeadState.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeadView;
	private TextView mHeadTipsText;
	private TextView mHeadLastUpdatedText;
	private ProgressBar mHeadProgress;
	/**
	 * The header's natural height, which is also the pull distance that arms a release.
	 */
	private int mHeadHeight;
	private int mHeadState = DONE;
	/**
	 * True while the current gesture is being tracked as a pull; mStartY is where tracking began,
	 * in px.
	 */
	private boolean mRecording;
	private int mStartY;

	private FrameLayout mFootWrapper;
	private View mFootView;
	private TextView mFootText;
	private ProgressBar mFootProgress;
	/**
	 * True from loadMore until onLoadMoreComplete; while set, further loads are refused.
	 */
	private boolean mLoading;

	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = false;
	private boolean mAutoLoadMore = true;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private OnScrollListener mOuterScrollListener;

	public TListView(Context context) {
		super(context);
		init(context);
	}

	public TListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		mHeadView = new LinearLayout(context);
		mHeadView.setOrientation(LinearLayout.VERTICAL);
		mHeadView.setGravity(Gravity.CENTER);
		LinearLayout headRow = new LinearLayout(context);
		headRow.setGravity(Gravity.CENTER_VERTICAL);
		headRow.setPadding(0, padding, 0, padding);
		mHeadProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeadProgress.setVisibility(View.GONE);
		headRow.addView(mHeadProgress);
		LinearLayout headTexts = new LinearLayout(context);
		headTexts.setOrientation(LinearLayout.VERTICAL);
		headTexts.setGravity(Gravity.CENTER_HORIZONTAL);
		headTexts.setPadding(padding, 0, 0, 0);
		mHeadTipsText = new TextView(context);
		mHeadTipsText.setText(R.string.p2refresh_pull_to_refresh);
		headTexts.addView(mHeadTipsText);
		mHeadLastUpdatedText = new TextView(context);
		mHeadLastUpdatedText.setTextSize(12);
		mHeadLastUpdatedText.setVisibility(View.GONE);
		headTexts.addView(mHeadLastUpdatedText);
		headRow.addView(headTexts);
		mHeadView.addView(headRow);

		// The header is measured before any layout to learn its natural height.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Example: a 60 px header gets a top padding of -60, which takes it off screen.
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// Not selectable; data positions start at 1 because of this row.
		addHeaderView(mHeadView, null, false);

		// The list registers with super, because the overridden setter only stores the outer
		// listener.
		super.setOnScrollListener(this);
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		// The default footer is built only once, and a footer set earlier is kept. Passing false
		// leaves the footer in the list and only disables loading.
		if (canLoadMore && mFootWrapper == null) {
			setFootView(createDefaultFootView());
		}
	}

	/**
	 * Load-more with footLayout as the footer. Its first ProgressBar shows while loading and its
	 * first TextView, if any, carries the footer's texts.
	 */
	public void setCanLoadMore(boolean canLoadMore, int footLayout) {
		mCanLoadMore = canLoadMore;
		if (canLoadMore) {
			// Inflating with the list as parent but not attached gives the view its layout params.
			View footView = LayoutInflater.from(getContext()).inflate(footLayout, this, false);
			setFootView(footView);
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list listens itself and passes every call on.
		mOuterScrollListener = l;
	}

	private View createDefaultFootView() {
		Context context = getContext();
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout foot = new LinearLayout(context);
		foot.setGravity(Gravity.CENTER);
		foot.setPadding(0, padding, 0, padding);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		foot.addView(progress);
		TextView text = new TextView(context);
		text.setPadding(padding, 0, 0, 0);
		foot.addView(text);
		return foot;
	}

	private void setFootView(View footView) {
		if (mFootWrapper == null) {
			// The wrapper stays in the list; hiding the footer hides only what it holds, so no
			// empty row is left behind.
			mFootWrapper = new FrameLayout(getContext());
			addFooterView(mFootWrapper, null, false);
		}
		mFootWrapper.removeAllViews();
		mFootWrapper.addView(footView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFootView = footView;
		// Either view may be missing, so every use below checks for null.
		mFootText = findFirst(footView, TextView.class);
		mFootProgress = findFirst(footView, ProgressBar.class);
		// A tap goes through the same guards as an automatic load.
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		showFootIdle(true);
	}

	private static <T extends View> T findFirst(View view, Class<T> type) {
		// Depth-first: the view itself is checked first, then its children in order.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findFirst(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void showFootIdle(boolean lastLoadOk) {
		if (mFootProgress != null) {
			mFootProgress.setVisibility(View.GONE);
		}
		if (mFootText != null) {
			mFootText.setText(lastLoadOk ? R.string.appfw_pull_to_refresh_load_more
					: R.string.p2refresh_end_load_more_fail);
		}
	}

	private void loadMore() {
		// No load starts while a pull refresh runs, while one load is pending, or with no listener
		// set.
		if (!mCanLoadMore || mLoading || mLoadMoreListener == null || mHeadState == REFRESHING) {
			return;
		}
		// A footer hidden with setFootViewGone blocks both taps and automatic loads.
		if (mFootView == null || mFootView.getVisibility() != View.VISIBLE) {
			return;
		}
		// The flag is set before the callback, so a listener that calls onLoadMoreComplete
		// synchronously leaves it false.
		mLoading = true;
		if (mFootProgress != null) {
			mFootProgress.setVisibility(View.VISIBLE);
		}
		if (mFootText != null) {
			mFootText.setText(R.string.p2refresh_doing_end_refresh);
		}
		mLoadMoreListener.onLoadMore();
	}

	/**
	 * @param success false shows the failure text; a tap on the footer tries again
	 */
	public void onLoadMoreComplete(boolean success) {
		// Safe to call with no load pending; it just shows the idle text again.
		mLoading = false;
		if (mFootView != null) {
			showFootIdle(success);
		}
	}

	public void onRefreshComplete() {
		mHeadState = DONE;
		// Shows the completion time, to the minute, in the second header line.
		mHeadLastUpdatedText.setText(String.format(getContext().getString(R.string.p2refresh_refresh_lasttime),
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date())));
		mHeadLastUpdatedText.setVisibility(View.VISIBLE);
		// The padding is cleared before measuring, so the height includes the newly shown line;
		// changeHeaderView then hides the header using that new height.
		mHeadView.setPadding(0, 0, 0, 0);
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		changeHeaderView();
	}

	public void setFootViewGone() {
		if (mFootView != null) {
			mFootView.setVisibility(View.GONE);
		}
	}

	public void setFootViewVisib() {
		if (mFootView != null) {
			mFootView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto load when the scroll comes to rest with the footer on screen.
		if (mAutoLoadMore && scrollState == SCROLL_STATE_IDLE && mFootWrapper != null
				&& getLastVisiblePosition() == getCount() - 1) {
			// The footer wrapper is the last row, at getCount() - 1, since getCount includes the
			// header and footer rows.
			loadMore();
		}
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull handling needs refresh enabled, a listener set, and no refresh running; otherwise
		// the list scrolls as a plain ListView.
		if (mCanRefresh && mRefreshListener != null && mHeadState != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Tracking starts only when the header row is the first visible row.
					if (getFirstVisiblePosition() == 0) {
						mRecording = true;
						mStartY = y;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// If the list reaches the top during a move, tracking starts there, so an
					// upward scroll can turn straight into a pull.
					if (!mRecording && getFirstVisiblePosition() == 0) {
						mRecording = true;
						mStartY = y;
					}
					if (mRecording) {
						// Example with a 60 px header: a 240 px drag gives offset 80, which means
						// RELEASE and padding 20; a 90 px drag gives offset 30, which means PULL
						// and padding -30, half shown.
						int offset = (y - mStartY) / RATIO;
						if (offset > 0) {
							mHeadState = offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
							changeHeaderView();
							mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
							// This keeps the list pinned to its top while the header grows, and
							// returning true stops ListView scrolling too.
							setSelection(0);
							return true;
						} else if (mHeadState != DONE) {
							mHeadState = DONE;
							changeHeaderView();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mRecording = false;
					// CANCEL never starts a refresh, even when the pull was far enough.
					if (mHeadState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
						mHeadState = REFRESHING;
						changeHeaderView();
						// The header stays open and further pulls are ignored until
						// onRefreshComplete.
						mRefreshListener.onRefresh();
						return true;
					} else if (mHeadState == PULL_TO_REFRESH || mHeadState == RELEASE_TO_REFRESH) {
						mHeadState = DONE;
						changeHeaderView();
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		// PULL_TO_REFRESH and RELEASE_TO_REFRESH leave the padding alone; onTouchEvent sets it
		// right after.
		switch (mHeadState) {
			case RELEASE_TO_REFRESH:
				mHeadProgress.setVisibility(View.GONE);
				mHeadTipsText.setText(R.string.p2refresh_release_refresh);
				break;
			case PULL_TO_REFRESH:
				mHeadProgress.setVisibility(View.GONE);
				mHeadTipsText.setText(R.string.p2refresh_pull_to_refresh);
				break;
			case REFRESHING:
				// Zero padding shows the header at its natural height while refreshing.
				mHeadView.setPadding(0, 0, 0, 0);
				mHeadProgress.setVisibility(View.VISIBLE);
				mHeadTipsText.setText(R.string.p2refresh_doing_head_refresh);
				break;
			case DONE:
			default:
				mHeadView.setPadding(0, -mHeadHeight, 0, 0);
				mHeadProgress.setVisibility(View.GONE);
				mHeadTipsText.setText(R.string.p2refresh_pull_to_refresh);
				break;
		}
	}
}
