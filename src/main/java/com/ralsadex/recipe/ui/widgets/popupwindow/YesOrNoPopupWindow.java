/*
 * Bottom popup with a cancel and a confirm button: each button passes its own view id to the
 * listener given to the constructor and then closes the window, while the two setters fill in the
 * title and message text.
 */
package com.ralsadex.recipe.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.recipe.R;

/**
 * 底部上拉的确认/取消对话框
 * 
 */
public class YesOrNoPopupWindow extends BaseBottomPopupWindow {

	public YesOrNoPopupWindow(Activity context, OnBottomWindowClickListener listener) {
		super(context, listener);
	}

	@Override
	public View getContentView(Context context) {
		// Inflated with no parent, so the layout root's own layout parameters are not applied
		// here.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_yes_no, null);
		view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onClick(R.id.btn_cancle);
				}
				// The window closes whether or not a listener is set.
				dismiss();
			}
		});

		view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onClick(R.id.btn_sure);
				}
				dismiss();
			}
		});
		return view;
	}
	
	public void setContentText(String content){
		TextView tv = (TextView) mContentView.findViewById(R.id.dialog_content_txt);
		tv.setText(content);
		// Forcing the view visible shows the text even if the layout starts it hidden.
		tv.setVisibility(View.VISIBLE);
	}
	
	public void setTitleText(String content){
		TextView tv = (TextView) mContentView.findViewById(R.id.dialog_title_txt);
		tv.setText(content);
		tv.setVisibility(View.VISIBLE);
	}
}
