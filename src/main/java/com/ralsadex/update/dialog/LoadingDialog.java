/*
 * Full-width dialog showing a loading layout with an optional message line. The message may be set
 * before or after onCreate: it is kept in a field, and bindMeesage applies it once the text view
 * exists.
 */
package com.ralsadex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsadex.update.R;

public class LoadingDialog extends Dialog {

	private String meesage;
	private TextView msgText;
	
	public LoadingDialog(Context context) {
		super(context,R.style.AlertDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_loading_tip);
		msgText = (TextView)findViewById(R.id.tv_msg);
		WindowManager.LayoutParams params =getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		getWindow().setAttributes(params);
		bindMeesage(meesage);
	}
	
	public void setMessage(int msgId){
		meesage = getContext().getString(msgId);
		bindMeesage(meesage);
	}

	public void setMessage(String msg){
		meesage = msg;
		bindMeesage(meesage);
	}
	
	/**
	 * Does nothing until onCreate binds msgText. A null or empty message hides the line instead of
	 * leaving blank space.
	 */
	private void bindMeesage(String msg){
		if(msgText!=null){	
			if(!TextUtils.isEmpty(msg)){
				msgText.setText(msg);
				msgText.setVisibility(View.VISIBLE);
			}else{
				msgText.setVisibility(View.GONE);
			}
		}
	}

}
