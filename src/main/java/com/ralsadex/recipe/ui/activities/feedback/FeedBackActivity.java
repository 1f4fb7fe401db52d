/*
 * Collects feedback text and a contact email, validates them, and sends them through a
 * FeedBackProtocol while a progress dialog is shown. The protocol's callback turns each outcome
 * into a message for mHandler. The handler dismisses the dialog, shows a tip on success or
 * failure, and closes the screen in every case, including cancel.
 */
package com.ralsadex.recipe.ui.activities.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.protocol.FeedBackProtocol;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;

public class FeedBackActivity extends TitleBaseActivity {
	/**
	 * Message codes that carry the callback outcome to mHandler.
	 */
	private  static final int SUBMIT_SUCCESS = 0;
	private  static final int SUBMIT_FAIL = 1;
	private  static final int SUBMIT_CANCEL = 2;
	private EditText mCommentsEdit;
	private EditText mContactEdit;

	private FeedBackProtocol mFeedBackProtocol;
	private String commentStr;
	private String contactStr;
	private CustomProgressDialog mCustomProgressDialog;
	
	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		mCommentsEdit = (EditText) findViewById(R.id.commentsEdit);
		mContactEdit = (EditText) findViewById(R.id.contactEdit);
		// One protocol is reused; onSubmitClick fills its content and contact fields before each
		// send.
		mFeedBackProtocol = new FeedBackProtocol(callback);
		mCustomProgressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initTitle() {
		setTitleText(R.string.feed_back);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Hides the keyboard whenever the screen leaves the foreground.
		imm.hideSoftInputFromWindow(mCommentsEdit.getWindowToken(), 0);
	}
	
	/**
	 * Checks run in order: empty text, then email format, then network. The first one that fails
	 * shows a tip and returns without sending.
	 */
	public void onSubmitClick(View view) {
		commentStr = mCommentsEdit.getText().toString();
		contactStr = mContactEdit.getText().toString();
		if (StringUtils.isEmpty(commentStr)) {
			showTip(getString(R.string.feedback_content_empty_tip));
			return;
		}
		if (!StringUtils.isEmail(contactStr)) {
			showTip(getString(R.string.feedback_content_email_unvaild));
			return;
		}
		if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			showTip(getString(R.string.net_unavailable));
			return;
		}
		startProgressDialog();
		mFeedBackProtocol.mContent = commentStr;
		mFeedBackProtocol.mContact = contactStr;
		mFeedBackProtocol.send();
	}

	IProviderCallback<String> callback = new IProviderCallback<String>() {

		@Override
		public void onSuccess(String response) {
			// Results are posted to the handler, which is bound to the thread that built the
			// activity, so the dialog and tip work run there.
			mHandler.sendEmptyMessage(SUBMIT_SUCCESS);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage, Object ext) {
			mHandler.sendEmptyMessage(SUBMIT_FAIL);
		}

		@Override
		public void onCancel() {
			mHandler.sendEmptyMessage(SUBMIT_CANCEL);
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before any tip, whatever the outcome.
			stopProgressDialog();
			switch (msg.what) {
				case SUBMIT_SUCCESS:
					showTip(getString(R.string.feedback_submit_success));
					break;
				case SUBMIT_FAIL:
					showTip(getString(R.string.feedback_submit_fail));
					break;
				default:
					//nothing todo
					break;
			}
			// The screen closes after every result, so a failed submit is not retried here.
			finish();
		}
	};

	private void startProgressDialog(){
		mCustomProgressDialog.setMessage(getString(R.string.tip_submiting));
		// The key-cancel listener does nothing, so cancelling from a key only affects the dialog
		// itself.
		mCustomProgressDialog
				.setKeyCancelListener(new CustomProgressDialog.OnKeyCancelListener() {
					@Override
					public void onKeyCancelListener() {
					}
				});
		mCustomProgressDialog.show();
	}
	
	private void stopProgressDialog(){
		if(mCustomProgressDialog!=null){
			mCustomProgressDialog.dismiss();
			// Nulling the field makes later calls skip the dismiss.
			mCustomProgressDialog = null;
		}
	}

}
