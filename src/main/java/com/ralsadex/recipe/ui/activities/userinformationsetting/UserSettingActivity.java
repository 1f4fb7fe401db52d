/*
 * Base class for the single-field profile edit screens. `onContentCreate` runs `initMember`, reads
 * the original value into `extraString`, then calls `findView` and `initView`, so subclasses can
 * rely on members and the original value being ready. The title bar's submit button is enabled
 * only while the shown content differs from the original. Submitting builds an
 * `UpdateAccountProtocol`, lets the subclass fill it, queues it on `AsynTaskManager` and shows a
 * progress dialog. The network callback posts the outcome to `mHandler`, which closes the dialog,
 * reports the result and finishes the screen.
 */
package com.ralsadex.recipe.ui.activities.userinformationsetting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;

public abstract class UserSettingActivity extends TitleBaseActivity {
	private TextView tvSubmit;
	/**
	 * The value the screen was opened with; `contentChange` compares against it, and subclasses
	 * use it to pre-fill their field.
	 */
	protected String extraString;
	private CustomProgressDialog mCustomProgressDialog;
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(getTitleResId());
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		initMember();
		extraString = getIntent().getStringExtra("user_setting_extra");
		findView(content);
		initView();
	}
	
	@Override
	protected void onRightContentCreated(View rightView) {
		super.onRightContentCreated(rightView);
		tvSubmit = (TextView) rightView.findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
	}

	@Override
	protected int getRightLayout() {
		return R.layout.right_layout_usersetting;
	}
	
	/**
	 * Subclasses call this after every edit or selection so the button tracks whether anything
	 * changed.
	 */
	protected void updateMessage() {
		if (contentChange()) {
			tvSubmit.setEnabled(true);
		} else {
			tvSubmit.setEnabled(false);
		}
	}
	
	
	protected void closeKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager)
		mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	protected void setSelectAtEnd(EditText et) {
		//自定义编辑框设置光标位置（跳到最后）
		CharSequence text = et.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	/**
	 * There are two refusals: no change gives the `setting_not_modification` tip, and a subclass
	 * returning false from `initSubmitParams` gives `setting_invalid`. In both cases no request is
	 * sent.
	 */
	protected void submit() {
		if (contentChange()) {
			UpdateAccountProtocol protocol = new UpdateAccountProtocol(callback);
			if (initSubmitParams(protocol)) {
				AsynTaskManager.getInstance().submitTask(protocol);
				startProgressDialog();
			} else {
				showTip(getString(R.string.setting_invalid));
			}
		} else {
			showTip(getString(R.string.setting_not_modification));
		}
	}
	
	protected boolean contentChange() {
		// a missing extra counts as empty original content
		String original = extraString == null ? "" : extraString;
		// For example, a missing extra and an empty field count as unchanged, so the submit button
		// stays disabled.
		return !original.equals(getCurrentContentString());
	}
	
	/**
	 * Depends on the dialog created in `initMember`.
	 */
	private void startProgressDialog()
	{

		mCustomProgressDialog.setMessage(getString(R.string.tip_submiting));
		mCustomProgressDialog.setKeyCancelListener(new CustomProgressDialog.OnKeyCancelListener()
		{

			@Override
			public void onKeyCancelListener()
			{

			}

		});
		mCustomProgressDialog.show();
	}

	/**
	 * Clears the field after dismissing, so a repeated call does nothing.
	 */
	private void stopProgressDialog()
	{
		if (mCustomProgressDialog != null)
		{
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}
	
	protected void initMember() {
		mCustomProgressDialog = new CustomProgressDialog(this);
	}
	
	protected abstract void findView(View view);
	protected abstract void initView();
	protected abstract int getTitleResId();
	protected abstract boolean initSubmitParams(UpdateAccountProtocol updateAccountProtocol);
	protected abstract String getCurrentContentString();
	
	/**
	 * Only posts a message for each outcome; the UI work happens in `mHandler` on the thread that
	 * created the activity.
	 */
	IProviderCallback<String> callback = new IProviderCallback<String>() {

		@Override
		public void onSuccess(String obj) {
			mHandler.sendEmptyMessage(SUBMIT_SUCCESS);
		}

		@Override
		public void onFailed(int errorCode, String errorDesc, Object obj) {
			mHandler.sendEmptyMessage(SUBMIT_FAIL);
		}

		@Override
		public void onCancel() {
			mHandler.sendEmptyMessage(SUBMIT_CANCEL);
	
		}
		
	};
	
	private static final int SUBMIT_SUCCESS = 0;
	private static final int SUBMIT_FAIL = 1;
	private static final int SUBMIT_CANCEL = 2;
	
	/**
	 * Every outcome closes the dialog and finishes the screen. Only success sets `RESULT_OK`, and
	 * a cancel finishes without any tip.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog(); 
			switch (msg.what) {
			case SUBMIT_SUCCESS:
				setResult(RESULT_OK);
				showTip(getString(R.string.feedback_submit_success));
				break;
			case SUBMIT_FAIL:
				showTip(getString(R.string.feedback_submit_fail));
				break;
			}
			finish();
		}
	};
}
