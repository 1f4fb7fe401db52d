/*
 * Draws the ImageView's content through a rounded-rectangle clip and then strokes a border along
 * the same shape. The setters store the radius, border width and colour and call invalidate, so
 * onDraw rebuilds the path from the current size on every draw. The path and rectangle are reused
 * fields, so drawing allocates nothing.
 */
package com.ralsadex.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rounded rectangle, with an optional border drawn
 * along the rounded edge. Radius and border width are in pixels.
 */
public class RoundedImageView extends ImageView {

    private float mCornerRadius = 0;
    private float mBorderWidth = 0;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Stroke style makes drawRoundRect paint only the outline, so the border does not fill
        // over the image.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border's centre line runs half its width inside the edge, so all of it is drawn.
        float inset = mBorderWidth / 2;
        // Example: a 100x60 view with a 4 px border gives the rectangle 2,2 to 98,58.
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);

        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // Restoring the canvas before drawing the border means the border is not cut by the clip
        // path.
        canvas.restoreToCount(save);

        if (mBorderWidth > 0) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
        }
    }
}
