/*
 * Shows a bottom window with a sure button and a cancel button that call the caller's click
 * listener. No bottom-window listener is passed to the base.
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

public class MenuPopupWindow extends BaseBottomPopupWindow {
    private Button btnCancel, btnSure;

    public MenuPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, null);
        btnSure.setOnClickListener(itemsOnClick);
        // A view holds one click listener, so this replaces the dismiss handler set in
        // getContentView; cancelling then depends on the caller's listener.
        btnCancel.setOnClickListener(itemsOnClick);
    }

    @Override
    public View getContentView(Context context) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.report_popupwindow,
                null).findViewById(R.id.pop_layout);
        ((ViewGroup) view.getParent()).removeAllViews();

        // These fields have no initializers, so the assignments made during the super call remain
        // for the constructor.
        btnSure = (Button) view.findViewById(R.id.btn_sure);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Must be called after construction, since btnSure is found during the base constructor.
     */
    public void setSureText(String sureText) {
        btnSure.setText(sureText);
    }
}
