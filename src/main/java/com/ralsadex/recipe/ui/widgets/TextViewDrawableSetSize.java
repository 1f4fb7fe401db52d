/*
 * Text view that passes every compound drawable through resize before storing it. The constructor
 * re-applies the drawables set from layout attributes so they also pass through the resize.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose compound drawables are drawn at the height of its text, whatever the size of
 * the picture, so icons line up with the label beside them.
 */
public class TextViewDrawableSetSize extends TextView {

    public TextViewDrawableSetSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the drawables already set during super construction and sets them again, so they
        // go through the override below.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Text size in pixels, truncated to int, becomes each icon's height.
        int size = (int) getTextSize();
        resize(left, size);
        resize(top, size);
        resize(right, size);
        resize(bottom, size);
        // Bounds are set before the call, so the text view uses them as given.
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Scales to a height of size, keeping the aspect ratio; e.g. a 40x30 icon at size 24 becomes
     * 32x24.
     */
    private static void resize(Drawable d, int size) {
        if (d == null || size <= 0) {
            return;
        }
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            // With no intrinsic size the ratio is unknown, so the icon becomes a size x size
            // square.
            d.setBounds(0, 0, size, size);
        } else {
            // Integer arithmetic truncates the width, e.g. 25x30 at 24 gives 600 / 30 = 20.
            d.setBounds(0, 0, w * size / h, size);
        }
    }
}
