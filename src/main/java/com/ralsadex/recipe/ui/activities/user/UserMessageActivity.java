/*
 * Private-message screen with one account. initTitle reads the "account" and "name" extras.
 * doReload fetches messages from that account into MessageAdapter through a GetMessageProtocol
 * that keeps offset 0 and limit 10. Send puts the typed text on a reused SendMessageProtocol,
 * submits it to AsynTaskManager, hides the keyboard, shows a success tip and closes the screen.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.entity.MsgCenterResponse;
import com.ralsadex.recipe.protocol.GetMessageProtocol;
import com.ralsadex.recipe.protocol.SendMessageProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.adapters.MessageAdapter;

/**
 * 私信
 */
public class UserMessageActivity extends NetworkBaseActivity {

	private EditText message;
	/**
	 * Target account: used as toAccount when sending and as fromAccount when fetching.
	 */
	private String accont;
	private String name;

	private SendMessageProtocol messageProtocol;

	private MessageAdapter messageAdapter;

	private Button sendButton;

	/**
	 * Passed only when the fetch protocol is built; nothing here changes it, so the first page is
	 * always requested.
	 */
	private int pageOffset = 0;

	private final int pageLimit = 10;

	private ListView mListView;

	private InputMethodManager imm;

	private GetMessageProtocol getMessageProtocol;

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		mListView = (ListView) findViewById(R.id.listView);
		message = (EditText) findViewById(R.id.messageEt);
		sendButton = (Button) findViewById(R.id.sendButton);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focusing the input opens the soft keyboard.
		message.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(message, 0);
				}
			}
		});
		messageProtocol = new SendMessageProtocol();

		getMessageProtocol = new GetMessageProtocol(String.valueOf(pageOffset), String.valueOf(pageLimit), callback);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = message.getText().toString();
				// The empty check runs on the untrimmed text; trimming happens only when the
				// content is set.
				if (StringUtils.isEmpty(content)) {
					showTip(R.string.txt_send_tip);
					return;
				}

				// The one protocol instance is refilled on every send.
				messageProtocol.toAccount = accont;
				messageProtocol.content = content.trim();
				AsynTaskManager.getInstance().submitTask(messageProtocol);

				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				// The success tip and finish() come right after submitting, without waiting for
				// any result.
				showTip(R.string.txt_send_success);
				finish();
			}
		});

		messageAdapter = new MessageAdapter(this);
		mListView.setAdapter(messageAdapter);
		loadRefresh();
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_message;
	}

	@Override
	protected void doReload() {
		super.doReload();
		// fromAccount is set on each reload, because the protocol is built before initTitle's
		// value is used here.
		getMessageProtocol.fromAccount = accont;
		getMessageProtocol.send();
	}

	IProviderCallback<MsgCenterResponse> callback = new IProviderCallback<MsgCenterResponse>() {

		@Override
		public void onSuccess(MsgCenterResponse data) {
			// Every callback path calls showContent, so the loading state always clears; null data
			// leaves the list unchanged.
			showContent();
			if (data != null) {	
				messageAdapter.setData(data.data);
				messageAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed(int type, String errorMsg, Object data) {
			showContent();
		}

		@Override
		public void onCancel() {
			showContent();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen pauses.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(message.getWindowToken(), 0); 
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		accont = getIntent().getStringExtra("account");
		if (StringUtils.isEmpty(accont)) {
			// finish() does not end this method, so the title is still set from the empty account.
			finish();
		}

		name = getIntent().getStringExtra("name");
		if (StringUtils.isEmpty(name)) {
			setTitleText(accont);
		} else {
			setTitleText(name);
		}
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
