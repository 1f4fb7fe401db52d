/*
 * The line's position comes from mCurrentPage and mPageOffset, which BasePageIndicator keeps. One
 * Paint draws both the line and the arrow, and its alpha is the fade state. A self-reposting
 * runnable lowers that alpha, and pager events raise it back to full and re-arm the runnable.
 * Posting and removing run on the view's own message queue.
 */
package com.ralsadex.base.ui.widgets.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * An underline under the current page, one page wide, with a small arrow pointing up from its
 * middle. The line follows the pager while it scrolls and, with fades on, fades out once the pager
 * has been idle for a while.
 */
public class ArrowlinePageIndicator extends BasePageIndicator {

	/**
	 * FADE_DELAY is the rest in ms before fading starts, FADE_LENGTH the fade's nominal length,
	 * and FADE_FRAME_MS the time between alpha steps.
	 */
	private static final int FADE_DELAY = 300;
	private static final int FADE_LENGTH = 400;
	private static final int FADE_FRAME_MS = 30;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mArrowPath = new Path();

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
			// With integer arithmetic the step is 255 * 30 / 400 = 19, so full alpha reaches 0
			// after 14 frames, about 420 ms.
			int alpha = Math.max(mPaint.getAlpha() - 255 * FADE_FRAME_MS / FADE_LENGTH, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			// Rescheduling stops at 0, so a faded line costs nothing until something shows it
			// again.
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public ArrowlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		float density = context.getResources().getDisplayMetrics().density;
		mLineHeight = 2 * density;
		mArrowSize = 5 * density;
		mPaint.setColor(Color.parseColor("#FA5518"));
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setFades(boolean fades) {
		if (fades != mFades) {
			mFades = fades;
			// Any pending fade is removed before a new one is posted, so two runnables never lower
			// the alpha at once.
			removeCallbacks(mFadeRunnable);
			if (fades) {
				// Turning fades on starts fading at once, without FADE_DELAY.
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
		final int count = getPageCount();
		if (count == 0) {
			return;
		}
		// If the page count shrank below the current page, the pager moves to the last page and
		// this frame is skipped; setCurrentItem invalidates, so the next frame draws. Its pager
		// check cannot throw here, because count > 0 needs a bound pager.
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}

		final int paddingLeft = getPaddingLeft();
		// Example: 300 px of content and 3 pages give 100 px per page; page 1 with offset 0.5 puts
		// the line from 150 to 250.
		final float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1f * count);
		final float left = paddingLeft + pageWidth * (mCurrentPage + mPageOffset);
		final float right = left + pageWidth;
		final float bottom = getHeight() - getPaddingBottom();
		final float lineTop = bottom - mLineHeight;

		canvas.drawRect(left, lineTop, right, bottom, mPaint);

		// The arrow stands on the line at its centre, pointing up at the tab above.
		final float centerX = (left + right) / 2;
		mArrowPath.reset();
		// The triangle has a base 2 * mArrowSize wide on the line's top and an apex mArrowSize
		// above it.
		mArrowPath.moveTo(centerX - mArrowSize, lineTop);
		mArrowPath.lineTo(centerX, lineTop - mArrowSize);
		mArrowPath.lineTo(centerX + mArrowSize, lineTop);
		mArrowPath.close();
		canvas.drawPath(mArrowPath, mPaint);
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		super.setViewPager(viewPager);
		if (mFades) {
			postDelayed(mFadeRunnable, FADE_DELAY);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mFades) {
			// Any movement shows the line again; it fades once the pager rests.
			removeCallbacks(mFadeRunnable);
			// A non-zero pixel offset means the pager is between pages, so the line is kept fully
			// visible. Once it settles and is not being dragged, the fade is re-armed. The super
			// call below invalidates, so the new alpha is drawn.
			if (positionOffsetPixels > 0) {
				mPaint.setAlpha(0xFF);
			} else if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
				postDelayed(mFadeRunnable, FADE_DELAY);
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Selection only handles the line when the pager is idle; during a scroll onPageScrolled
		// handles it.
		if (mFades && mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			removeCallbacks(mFadeRunnable);
			mPaint.setAlpha(0xFF);
			postDelayed(mFadeRunnable, FADE_DELAY);
		}
		super.onPageSelected(position);
	}
}
