/*
 * Offers three number choices; a tap on any of them that is a TextView sends its text to the
 * listener with code 0, with every space removed. After any tap the window is dismissed.
 */
package com.ralsadex.recipe.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.recipe.R;

public class ChooseNumPopupWindow extends BaseBottomPopupWindow implements View.OnClickListener  {
	public ChooseNumPopupWindow(Activity context,OnBottomWindowClickListener onBottomWindowClickListener) {
		super(context, onBottomWindowClickListener);
	}

	@Override
	public View getContentView(Context context) {
		View view =LayoutInflater.from(context).inflate(R.layout.dialog_eat_num, null);  
		view.findViewById(R.id.dialog_eat_num_1).setOnClickListener(this);
		view.findViewById(R.id.dialog_eat_num_2).setOnClickListener(this);
		view.findViewById(R.id.dialog_eat_num_3).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if(v instanceof TextView){
			// Spaces are stripped so that, for example, a label "1 2" is reported as "12".
			mClickListener.onClick(0, ((TextView)v).getText().toString().replaceAll(" ","").trim());
		}
		dismiss();
	}

}
