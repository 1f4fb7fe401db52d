/*
 * The picture is drawn through the product of two matrices: a base matrix rebuilt from the
 * drawable and view sizes, and a supplementary matrix that every gesture edits. After each edit,
 * checkAndDisplayMatrix corrects the supplementary translation and hands the product to ImageView.
 * A new drawable, resource or frame size clears the zoom. Both detectors see every touch event,
 * and onTouchEvent decides for each gesture whether the parent may intercept it.
 */
package com.ralsadex.base.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view and lets the user zoom it with two fingers or a
 * double tap, and pan it while zoomed. While the picture is not zoomed, or is panned to an edge,
 * horizontal drags are left to the parent pager.
 */
public class PhotoView extends ImageView {

    /**
     * Scales are measured against the fitted picture, because getScale reads only the
     * supplementary matrix; 1 is the fitted size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    /** Fits the drawable into the view (centre inside). */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base matrix. */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch objects shared by getDisplayRect and checkAndDisplayMatrix. getDisplayRect returns
     * mDisplayRect itself, so its values change on the next call.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 2.5 a pinch factor of 1.5 would reach 3.75, so the factor
                // becomes 3 / 2.5 = 1.2 and the zoom stops at exactly 3.
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Keep the result within MIN_SCALE..MAX_SCALE.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers still; the
                // check that follows may then shift the picture to close a gap.
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Finger movement during a pinch is not also used as a pan.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so they are
                // negated; a finger moving 10 px right gives distanceX -10 and moves the picture
                // +10.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // Hand the drag to the pager once the picture cannot move further that way.
                RectF rect = getDisplayRect();
                // The rectangle is read after clamping. A finger moving right (distanceX < 0) with
                // the left edge already at 0 cannot reveal more, and the same holds for the right
                // edge. No drawable counts as an edge.
                boolean atEdge = rect == null
                        || (distanceX < 0 && rect.left >= 0)
                        || (distanceX > 0 && rect.right <= getWidth());
                ViewParent parent = getParent();
                // Only mostly horizontal drags are released to the pager; vertical ones stay with
                // the picture.
                if (parent != null && atEdge && Math.abs(distanceX) > Math.abs(distanceY)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Cycles 1x -> 2x -> 3x -> 1x around the tapped point.
                float scale = getScale();
                float target;
                // Example: after a pinch to 1.5 a double tap goes to 2, from 2.5 it goes to 3, and
                // from exactly 3 it goes back to 1.
                if (scale < MID_SCALE) {
                    target = MID_SCALE;
                } else if (scale < MAX_SCALE) {
                    target = MAX_SCALE;
                } else {
                    target = MIN_SCALE;
                }
                // Multiplying by target / scale lands on the target; for example 2 to 3 uses 1.5.
                // The return to 1 is then re-centred by the check, because the picture fits again.
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Called only once the detector has ruled out a double tap, so click listeners
                // fire once per single tap.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may get here before the fields below are set.
        if (mScaleDetector != null) {
            resetMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Layout calls setFrame. The base fit depends on the view size, so a size change rebuilds
        // it and also drops the zoom.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // While zoomed the picture takes the gesture first; onScroll gives it back at an edge.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // A second finger always keeps the parent out, even when the picture is not zoomed, so
        // pinches reach the scale detector.
        if (event.getPointerCount() > 1 && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        // Putting the call before the || keeps the gesture detector fed even when the scale
        // detector already handled the event.
        handled = mGestureDetector.onTouchEvent(event) || handled;
        return handled;
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Only the X scale is read; every scale here is uniform, and translations leave it
        // unchanged.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * The order matters: the zoom is cleared first, the fit is rebuilt from the current size, and
     * then the picture is centred and applied.
     */
    private void resetMatrix() {
        mSuppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The base stays identity when there is no drawable, no intrinsic size, or no size yet.
        // Before the first layout the width is 0, so the fit waits for setFrame.
        if (d == null || viewWidth <= 0 || viewHeight <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio; for example, a 1000x500 drawable in a 500x500 area
        // becomes 500x250 with 125 px above and below.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the supplementary matrix after the base, so zoom and pan work in view
        // coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the picture on screen: centred along an axis where it is smaller than the view, and
     * with no gap at the edges where it is larger.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float dx = 0, dy = 0;
            // Example: with a view 800 high and a picture 400 high at top 100, dy = (800 - 400) /
            // 2 - 100 = 100, so the top moves to 200.
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            // The correction goes into the supplementary matrix, so later gestures start from the
            // corrected position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }
}
