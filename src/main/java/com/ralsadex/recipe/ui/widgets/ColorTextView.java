/*
 * TextView that changes its text color while it is touched: a press sets COLOR_FOCUS, and a lift,
 * a cancel or an outside touch sets COLOR_UNFOCUS.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ColorTextView extends TextView {
    public static final int COLOR_UNFOCUS = Color.parseColor("#5B5B5B");
    public static final int COLOR_FOCUS = Color.parseColor("#FA5518");

    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTextView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Other actions, such as moves, leave the color as it is. The event always continues to
        // super, so normal click handling still runs. The color changes even on a view that is not
        // clickable, because this method runs before the view decides whether to handle the touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setTextColor(COLOR_FOCUS);
                break;
            case MotionEvent.ACTION_UP:
                setTextColor(COLOR_UNFOCUS);
                break;
            case MotionEvent.ACTION_CANCEL:
                setTextColor(COLOR_UNFOCUS);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                setTextColor(COLOR_UNFOCUS);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
