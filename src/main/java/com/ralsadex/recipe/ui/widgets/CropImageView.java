/*
 * Crop widget that keeps one matrix mapping the picture into view coordinates and a frame
 * rectangle centred in the view. setDrawable and size changes only set mNeedsLayout. The next draw
 * or getCropImage runs layoutCrop, which places the frame and fits the picture. Drag and pinch
 * gestures change the matrix, and every change goes through keepCovered so the picture still fills
 * the frame. getCropImage redraws the same matrix into a bitmap of the requested size.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture under a fixed crop frame centred in the view. The user drags and pinches the
 * picture, which always covers the frame, and getCropImage returns what the frame holds.
 */
public class CropImageView extends View {

	/** Dims the picture outside the crop frame. */
	private static final int SHADE_COLOR = 0x99000000;

	/**
	 * Null until setDrawable; drawing, touch and cropping all return early while it is null.
	 */
	private Drawable mDrawable;
	/**
	 * Requested output size in pixels; the frame on screen may be smaller, but getCropImage always
	 * returns a bitmap of this size.
	 */
	private int mCropWidth;
	private int mCropHeight;

	/** Picture coordinates to view coordinates. */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Frame in view coordinates, set by layoutCrop and read by keepCovered, onDraw and
	 * getCropImage.
	 */
	private final RectF mCropRect = new RectF();
	/**
	 * Scratch rectangle holding the picture's bounds after mapping through mMatrix; mapImageRect
	 * refills it on each use.
	 */
	private final RectF mImageRect = new RectF();
	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	/**
	 * Layout is deferred because the view may still be 0x0 when setDrawable runs; layoutCrop
	 * clears the flag only when the view has a real size.
	 */
	private boolean mNeedsLayout = true;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(SHADE_COLOR);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales about the fingers' focus point, then keepCovered scales back up or shifts
				// if the pinch left the frame uncovered.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				keepCovered();
				invalidate();
				return true;
			}
		});
	}

	/**
	 * The frame is cropWidth x cropHeight pixels; a frame larger than the view is shrunk to fit,
	 * keeping its ratio.
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mCropWidth = cropWidth;
		mCropHeight = cropHeight;
		// Bounds at the intrinsic size make the drawable's own coordinates the picture's pixel
		// coordinates, which is what mMatrix and mapImageRect assume.
		mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mNeedsLayout = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mNeedsLayout = true;
	}

	/**
	 * Centres the frame and scales the picture to just cover it, centred on it.
	 */
	private void layoutCrop() {
		int width = getWidth();
		int height = getHeight();
		if (mDrawable == null || width == 0 || height == 0) {
			return;
		}
		float cropW = mCropWidth;
		float cropH = mCropHeight;
		// Never enlarges the frame, only shrinks it, and one factor keeps the ratio. Example: a
		// 1080x1920 view and a 2000x1000 crop give min(1, min(0.54, 1.92)) = 0.54, so the frame is
		// 1080x540.
		float shrink = Math.min(1f, Math.min(width / cropW, height / cropH));
		cropW *= shrink;
		cropH *= shrink;
		mCropRect.set((width - cropW) / 2, (height - cropH) / 2, (width + cropW) / 2, (height + cropH) / 2);

		float dw = mDrawable.getIntrinsicWidth();
		float dh = mDrawable.getIntrinsicHeight();
		// The larger ratio makes both sides at least the frame's. Example: a 400x300 picture in a
		// 540x540 frame gives max(1.35, 1.8) = 1.8, so the picture is 720x540.
		float scale = Math.max(cropW / dw, cropH / dh);
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		// Translation is applied after the scale, so it centres the scaled picture on the frame
		// centre.
		mMatrix.postTranslate(mCropRect.centerX() - dw * scale / 2, mCropRect.centerY() - dh * scale / 2);
		mNeedsLayout = false;
	}

	/**
	 * No smaller than the frame and no gap inside it.
	 */
	private void keepCovered() {
		mapImageRect();
		// A value above 1 means the picture is narrower or shorter than the frame; scaling by it
		// about the frame centre restores full cover on the short side.
		float scale = Math.max(mCropRect.width() / mImageRect.width(), mCropRect.height() / mImageRect.height());
		if (scale > 1f) {
			mMatrix.postScale(scale, scale, mCropRect.centerX(), mCropRect.centerY());
			mapImageRect();
		}
		float dx = 0, dy = 0;
		// Once the picture is at least as wide as the frame, at most one edge can be inside it, so
		// only one of the two shifts applies per axis.
		if (mImageRect.left > mCropRect.left) {
			dx = mCropRect.left - mImageRect.left;
		} else if (mImageRect.right < mCropRect.right) {
			dx = mCropRect.right - mImageRect.right;
		}
		if (mImageRect.top > mCropRect.top) {
			dy = mCropRect.top - mImageRect.top;
		} else if (mImageRect.bottom < mCropRect.bottom) {
			dy = mCropRect.bottom - mImageRect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	private void mapImageRect() {
		// Starts from the intrinsic bounds each time so the mapped rectangle reflects the current
		// matrix, not an earlier result.
		mImageRect.set(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		mMatrix.mapRect(mImageRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable == null) {
			return;
		}
		// Runs here rather than in onSizeChanged so the frame uses the final view size.
		if (mNeedsLayout) {
			layoutCrop();
		}
		// save and restore keep the picture's matrix off the shade and frame drawn after it.
		canvas.save();
		canvas.concat(mMatrix);
		mDrawable.draw(canvas);
		canvas.restore();

		int width = getWidth();
		int height = getHeight();
		// Four bands cover the view outside the frame: full-width strips above and below, then the
		// left and right pieces beside the frame.
		canvas.drawRect(0, 0, width, mCropRect.top, mShadePaint);
		canvas.drawRect(0, mCropRect.bottom, width, height, mShadePaint);
		canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect.right, mCropRect.top, width, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures are ignored until the first layout because mCropRect is not yet valid;
		// returning true still claims the touch stream.
		if (mDrawable == null || mNeedsLayout) {
			return true;
		}
		// Every event goes to the scale detector first, so a pinch is tracked even while the
		// switch below ignores it.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
				// The remaining finger starts a new drag, so the picture does not jump.
				mLastX = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag only moves the picture with one finger and no pinch running, so the two
				// gestures never move the matrix in the same event.
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					// Negative means the drag restarted; this move only records the position.
					if (mLastX >= 0) {
						mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
						keepCovered();
						invalidate();
					}
					mLastX = event.getX();
					mLastY = event.getY();
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * @return the part of the picture inside the frame at the frame's requested size, or null
	 *         before a picture is set.
	 */
	public Bitmap getCropImage() {
		if (mDrawable == null) {
			return null;
		}
		if (mNeedsLayout) {
			layoutCrop();
		}
		// layoutCrop returns without clearing the flag when the view has no size yet, which leaves
		// no frame to crop from.
		if (mNeedsLayout || mCropRect.width() <= 0) {
			return null;
		}
		// ARGB_8888 keeps transparency where the picture has it.
		Bitmap bitmap = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// From view coordinates to the output: move the frame to the origin and scale it up to
		// the requested size.
		float outScale = mCropWidth / mCropRect.width();
		// The canvas applies these transforms in reverse order to what is drawn: matrix first,
		// then shift to the frame origin, then scaling. One factor serves both axes because the
		// frame kept the requested ratio; a 600-wide request with a 540-wide frame gives about
		// 1.11.
		canvas.scale(outScale, outScale);
		canvas.translate(-mCropRect.left, -mCropRect.top);
		canvas.concat(mMatrix);
		mDrawable.draw(canvas);
		return bitmap;
	}
}
