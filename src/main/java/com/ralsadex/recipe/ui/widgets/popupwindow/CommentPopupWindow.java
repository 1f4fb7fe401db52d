/*
 * Shows a full-screen comment box that slides up from the bottom and reports publish and dismiss
 * events through the bottom-window listener interface, using its own event codes. It builds its
 * own view and animation instead of extending the base bottom window, so there is no dimmed
 * backdrop. The keyboard opens when the text field gains focus and is hidden on dismiss, and the
 * text is cleared after the closing delay so each show starts empty.
 */
package com.ralsadex.recipe.ui.widgets.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;

public class CommentPopupWindow extends PopupWindow implements View.OnClickListener{

    private View mContentView;

    private EditText mEditText;
    private Button publishBtn, cancelBtn;

	private TextView title;
	int contentHeight;
	Handler mHandler = new Handler();
	private Context mContext;
	
	/**
	 * May be null; every call to it is guarded.
	 */
	private BaseBottomPopupWindow.OnBottomWindowClickListener mOnBottomWindowClickListener;
	
	private InputMethodManager imm;
	
	/**
	 * First argument to the listener: 1 for dismissal (payload 0), 2 for a publish click (payload
	 * "publish" and the text).
	 */
	public final static int WHAT_WINDOW_DISMISS = 1;
	public final static int WHAT_EVENT_CLICK = 2;

	public CommentPopupWindow(Activity context,BaseBottomPopupWindow.OnBottomWindowClickListener onBottomWindowClickListener) {
		super(context);
		this.mOnBottomWindowClickListener = onBottomWindowClickListener;
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.comment_popup_window, null);
		mEditText = (EditText) mContentView.findViewById(R.id.comment_txt);
		publishBtn = (Button) mContentView.findViewById(R.id.publish_button);
		cancelBtn = (Button) mContentView.findViewById(R.id.cancel_button);
		title = (TextView)mContentView.findViewById(R.id.tv_sharelist_title);
		this.setContentView(mContentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Taken from the application context, so it does not depend on the Activity passed in.
		imm = (InputMethodManager) AppApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		publishBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		mContentView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Same hit test as the bottom windows: a release above comment_layout's top edge
				// dismisses, and all touches are consumed.
				int height = mContentView.findViewById(R.id.comment_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard is requested only when focus arrives; losing focus does not hide
				// it.
				if(hasFocus){
					imm.showSoftInput(mEditText, 0);  
				}
			}
		});
	}

	@Override
	public void showAsDropDown(View anchor) {
		// This variant uses BOTTOM gravity, while the offset variant below uses CENTER.
		this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void showAsDropDown(View anchor, int xOff, int yOff) {
		this.showAtLocation(anchor, Gravity.CENTER, xOff, yOff);
	}

	@SuppressLint("NewApi")
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Resetting to 0 makes the next line always pick the window height; a 1920 px window
		// starts the slide 2880 px down.
		contentHeight = 0;
		contentHeight = contentHeight > 0 ? contentHeight : AndroidUtil.getWindowHeight(mContext);
		ObjectAnimator.ofFloat(mContentView, "translationY", 1.5f * contentHeight, 0).setDuration(350).start();
		// The y argument is ignored and a 300 px vertical offset is always used.
		super.showAtLocation(parent, gravity, x, 300);
	}

	@Override
	public void dismiss() {
		// The listener hears the dismissal right away, before the animation and the delayed
		// removal, and again on every call.
		if(mOnBottomWindowClickListener!=null){
			mOnBottomWindowClickListener.onClick(WHAT_WINDOW_DISMISS, 0);
		}
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		ObjectAnimator.ofFloat(mContentView, "translationY", 0, 1.5f * contentHeight).setDuration(350).start();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing inside the delayed runnable keeps the text visible while the box slides
				// away.
				mEditText.setText("");
				trueDismiss();
			}
		}, 300);
	}
	
	private void trueDismiss() {
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.publish_button:
			String comment = mEditText.getText().toString();
			// An empty comment only shows a toast; the window stays open for more input.
			if (StringUtils.isEmpty(comment)) {
				Toast.makeText(AppApplication.getContext(),
						AppApplication.getContext().getString(R.string.text_input_not_any_comment),
						Toast.LENGTH_SHORT).show();
			}else{
				if(mOnBottomWindowClickListener!=null){
					// Publishing reports the event and then dismisses, so the listener receives
					// code 2 followed by code 1.
					mOnBottomWindowClickListener.onClick(WHAT_EVENT_CLICK, "publish",comment);
				}
				dismiss();
			}
			break;
		}
	}
	
	/** 
	 * 弹出框title 
	 * @param titleText 标题内容
	 */  
	public void setTitle(String titleText){  
	     title.setText(titleText);  
	}  
	  
	/** 
	 *弹出框title 
	 * @param title
	 */  
	public void setTitle(int title){  
	  this.title.setText(title);  
	}
	
	/** 
	 * 输入框hint
	 * @param hint
	 */
	public void setHint(String hint){
		mEditText.setHint(hint);
	}
	
	/** 
	 * 输入框hint
	 * @param resId
	 */
	public void setHint(int resId){
		mEditText.setHint(resId);
	}
}
