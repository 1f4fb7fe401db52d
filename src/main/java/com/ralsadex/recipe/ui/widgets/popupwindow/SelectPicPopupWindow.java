/*
 * Bottom sheet whose content comes from getContentView. The base constructor calls it, which
 * assigns the three buttons before this constructor's own body runs. Cancel is wired inside
 * getContentView, and the two choices are wired afterwards to the caller's listener.
 */
package com.ralsadex.recipe.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralsadex.recipe.R;

/**
 * Bottom menu with two choices (take a photo, pick from the album) and cancel. The two choices go
 * to the caller's listener; cancel only closes the menu.
 */
public class SelectPicPopupWindow extends BaseBottomPopupWindow {
    /**
     * Null until getContentView runs during the super constructor; the setters below rely on that
     * having happened.
     */
    private Button btnFirst, btnSecond, btnCancel;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, null);
        // The buttons were assigned by getContentView during the super constructor.
        btnFirst.setOnClickListener(itemsOnClick);
        btnSecond.setOnClickListener(itemsOnClick);
    }

    @Override
    public View getContentView(Context context) {
        // Inflates the whole layout, then keeps only the inner pop_layout container.
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.select_pic_popupwindow,
                null).findViewById(R.id.pop_layout);
        ((ViewGroup) view.getParent()).removeAllViews();

        btnFirst = (Button) view.findViewById(R.id.btn_take_photo);
        btnSecond = (Button) view.findViewById(R.id.btn_pick_photo);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // Cancel is handled here and never reaches the caller's listener.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public void setFirstText(String text) {
        // Relabels the first choice; the caller's listener still receives the same button.
        btnFirst.setText(text);
    }

    public void setSecondText(String text) {
        btnSecond.setText(text);
    }
}
