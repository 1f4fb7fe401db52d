package com.ralsadex.base.ui.widgets.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * An underline under the current page, one page wide, with a small arrow pointing up from its
 * middle. The line follows the pager while it scrolls and, with fades on, fades out once the pager
 * has been idle for a while.
 */
public class ArrowlinePageIndicator extends View implements PageIndicator {

	private static final int FADE_DELAY = 300;
	private static final int FADE_LENGTH = 400;
	private static final int FADE_FRAME_MS = 30;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mArrowPath = new Path();

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mScrollState;
	private int mCurrentPage;
	private float mPositionOffset;

	private boolean mFades = true;
	private final float mLineHeight;
	private final float mArrowSize;

	/**
	 * Steps the alpha down to 0 over FADE_LENGTH, one frame at a time.
	 */
	private final Runnable mFadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mFades) {
				return;
			}
			int alpha = Math.max(mPaint.getAlpha() - 255 * FADE_FRAME_MS / FADE_LENGTH, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public ArrowlinePageIndicator(Context context) {
		this(context, null);
	}

	public ArrowlinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArrowlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		mLineHeight = 2 * density;
		mArrowSize = 5 * density;
		mPaint.setColor(Color.parseColor("#FA5518"));
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setFades(boolean fades) {
		if (fades != mFades) {
			mFades = fades;
			removeCallbacks(mFadeRunnable);
			if (fades) {
				post(mFadeRunnable);
			} else {
				mPaint.setAlpha(0xFF);
				invalidate();
			}
		}
	}

	/**
	 * Keeps the current alpha, so a faded line stays faded until the pager moves.
	 */
	public void setSelectedColor(int selectedColor) {
		int alpha = mPaint.getAlpha();
		mPaint.setColor(selectedColor);
		mPaint.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		final int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}

		final int paddingLeft = getPaddingLeft();
		final float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1f * count);
		final float left = paddingLeft + pageWidth * (mCurrentPage + mPositionOffset);
		final float right = left + pageWidth;
		final float bottom = getHeight() - getPaddingBottom();
		final float lineTop = bottom - mLineHeight;

		canvas.drawRect(left, lineTop, right, bottom, mPaint);

		// The arrow stands on the line at its centre, pointing up at the tab above.
		final float centerX = (left + right) / 2;
		mArrowPath.reset();
		mArrowPath.moveTo(centerX - mArrowSize, lineTop);
		mArrowPath.lineTo(centerX, lineTop - mArrowSize);
		mArrowPath.lineTo(centerX + mArrowSize, lineTop);
		mArrowPath.close();
		canvas.drawPath(mArrowPath, mPaint);
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager == viewPager) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
		post(new Runnable() {
			@Override
			public void run() {
				if (mFades) {
					post(mFadeRunnable);
				}
			}
		});
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		if (mFades) {
			// Any movement shows the line again; it fades once the pager rests.
			removeCallbacks(mFadeRunnable);
			if (positionOffsetPixels > 0) {
				mPaint.setAlpha(0xFF);
			} else if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
				postDelayed(mFadeRunnable, FADE_DELAY);
			}
		}
		invalidate();

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
			if (mFades) {
				removeCallbacks(mFadeRunnable);
				mPaint.setAlpha(0xFF);
				postDelayed(mFadeRunnable, FADE_DELAY);
			}
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}
}
