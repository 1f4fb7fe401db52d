/*
 * Text view that declines every touch, leaving the parent row to handle taps, presses and
 * scrolling.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView for rows nested inside a list row: it takes no touches of its own, so a tap on the
 * text reaches the row beneath.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so the parent's onTouchEvent receives it
        // instead.
        return false;
    }
}
