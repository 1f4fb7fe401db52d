/*
 * Edits the user's nickname in an `EditText` and shows how many characters remain below the limit
 * from `user_name_max_length`. Every text change refreshes that counter and the submit button's
 * enabled state. The keyboard is hidden whenever the screen pauses. On submit, blank or
 * whitespace-only names are rejected, and otherwise the text is sent unchanged as `nickName`.
 */
package com.ralsadex.recipe.ui.activities.userinformationsetting;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;

public class UserNameSettingActivity extends UserSettingActivity {
	EditText etName;
	TextView tvResidue;
	int maxLength;
	@Override
	protected int getContentLayout() {
		return R.layout.activity_username_setting;
	}

	@Override
	protected void findView(View view) {
		etName = (EditText) view.findViewById(R.id.et_username_setting);
		tvResidue = (TextView) view.findViewById(R.id.tv_username_setting_residue);
	}

	@Override
	protected void initView() {
		// Reads the same `user_setting_extra` key that the base class stores in `extraString`.
		if (!AndroidUtil.isEmpty(getIntent().getStringExtra("user_setting_extra"))) {
			etName.setText(getIntent().getStringExtra("user_setting_extra"));
		} else {
			etName.setHint(getResources().getString(R.string.app_id));
		}
		// Moves the cursor after any pre-filled name so typing continues at the end.
		setSelectAtEnd(etName);
		updateResidueText();
		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateResidueText();
				updateMessage();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeKeybord(etName, this);
	}
	@Override
	protected int getTitleResId() {
		return R.string.title_name_setting;
	}

	@Override
	protected boolean initSubmitParams(
			UpdateAccountProtocol updateAccountProtocol) {
		boolean result = false;
		// The trim check rejects names made only of spaces, but the untrimmed text is what gets
		// sent.
		if (etName.getText() != null && !AndroidUtil.isEmpty(etName.getText().toString() ) && !etName.getText().toString().trim().equals("")) {
			updateAccountProtocol.nickName = etName.getText().toString();
			result = true;
		}
		return result;
	}

	@Override
	protected String getCurrentContentString() {
		return etName.getText().toString();
	}
	
	/**
	 * Runs from the base `onContentCreate` before `initView`, so `maxLength` is loaded before the
	 * first `updateResidueText` call.
	 */
	protected void initMember() {
		super.initMember();
		maxLength = getResources().getInteger(R.integer.user_name_max_length);
	}
	private void updateResidueText() {
		// The count is the limit minus the current length. For example, a limit of 20 with 5
		// characters shows 20 - 5 = 15, and it goes negative if the text is longer than the limit.
		tvResidue.setText(getResources().getString(R.string.tip_residue) + (maxLength - etName.getText().length()));
		updateMessage();
	}

}
