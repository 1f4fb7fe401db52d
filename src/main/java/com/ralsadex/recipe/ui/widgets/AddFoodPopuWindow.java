/*
 * Full-screen popup that shows a caller-supplied view over a ColorDrawable background. The
 * constructor does all the setup, so the caller only needs the PopupWindow show calls.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class AddFoodPopuWindow extends PopupWindow implements
       View.OnClickListener {
    private View mView;

    /**
     * The caller's view fills the popup in both directions. Being focusable lets the popup take
     * key input, such as the back key, while it is shown.
     */
    public AddFoodPopuWindow(Context context,View vi)
    {

        super(context);
        mView = vi;
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // consumes every touch so it does not reach the views underneath
        mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isShowing()) {
                    }
                }
                return true;
            }
        } );


    }
    @Override
    public void onClick(View v) {

    }

    public interface CheckVersionDialogListener
    {
        void onClick(View v);
    }

}
