/*
 * Shows a bottom window with a delete button and a cancel button, both wired to the caller's click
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

public class DeleteCommonWindow extends BaseBottomPopupWindow {
	private Button delete,btn_cancel;
	public DeleteCommonWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, null);
		// delete and btn_cancel were assigned by getContentView during the super call, and they
		// keep those values because they have no initializers.
		delete.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
	}

	@Override
	public View getContentView(Context context) {
		// The pop_layout view is taken out of its inflated parent, because a view that already has
		// a parent cannot be added to the base container.
		LinearLayout view =(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.delete_commong_popupwindow,
				null).findViewById(R.id.pop_layout);
		((ViewGroup)view.getParent()).removeAllViews();
		
		delete = (Button) view.findViewById(R.id.delete_common);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		return view;
	}
	
}
