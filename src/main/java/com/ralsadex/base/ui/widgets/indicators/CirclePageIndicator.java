/*
 * Measures its width from the page count, then draws every page's circle, and draws the current
 * one last so it lies on top at a fractional position.
 */
package com.ralsadex.base.ui.widgets.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A row of small circles, one a page, centred; the current page's circle is filled and slides
 * along with the pager.
 */
public class CirclePageIndicator extends BasePageIndicator {

	/**
	 * mPaintPage draws every page's circle and mPaintFill draws the current page's circle over
	 * them.
	 */
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 6 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x88FFFFFF);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Example at density 1: 4 pages give 4 * 6 + 3 * 6 + 1 = 43 px plus padding. The +1 covers
		// truncation by the int cast, and resolveSize applies the parent's limits.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(count - 1, 0) * mGap + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getPageCount();
		if (count == 0) {
			return;
		}
		final float step = 2 * mRadius + mGap;
		final float total = count * 2 * mRadius + (count - 1) * mGap;
		// This is the first circle's centre; the row is centred in the content area.
		final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
		final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
		}
		// An offset of 1.5 puts the filled circle halfway between circles 1 and 2.
		canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mPaintFill);
	}
}
