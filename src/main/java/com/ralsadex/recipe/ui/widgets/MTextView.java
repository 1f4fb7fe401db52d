/*
 * Overrides focus reporting only, so a marquee scrolls while the view still behaves as unfocused
 * for input.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always counts as focused, so a one-line marquee (ellipsize="marquee") keeps
 * scrolling a long text without the view taking focus.
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // The marquee checks this value rather than real focus, so it never stops when focus moves
        // elsewhere.
        return true;
    }
}
