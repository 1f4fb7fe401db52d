/*
 * Edits the user's signature in an `EditText`, with a remaining-characters counter based on
 * `user_signature_max_length`. Each text change refreshes the counter and the submit button's
 * enabled state. The keyboard is hidden when the screen pauses. On submit, blank or
 * whitespace-only text is rejected, and otherwise the text is sent unchanged as `signature`.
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

public class UserSignatureSettingActivity extends UserSettingActivity {
	private EditText etSignature;
	TextView tvResidue;
	int maxLength;
	@Override
	protected int getContentLayout() {
		return R.layout.activity_usersignature_setting;
	}

	@Override
	protected void findView(View view) {
		etSignature = (EditText) view.findViewById(R.id.et_usersignature_setting);
		tvResidue = (TextView) view.findViewById(R.id.tv_usersignature_setting_residue);
	}

	@Override
	protected void initView() {
		if (!AndroidUtil.isEmpty(extraString)) {
			etSignature.setText(extraString);
		} else {
			// With no original signature only a hint is shown, so the field's text stays empty and
			// matches the empty original until the user types.
			etSignature.setHint(getResources().getString(R.string.default_signature));
		}
		// Places the cursor after any pre-filled signature.
		setSelectAtEnd(etSignature);
		updateResidueText();
		etSignature.addTextChangedListener(new TextWatcher() {
			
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
	protected int getTitleResId() {
		return R.string.title_signature_setting;
	}

	@Override
	protected boolean initSubmitParams(
			UpdateAccountProtocol updateAccountProtocol) {
		boolean result = false;
		// Whitespace-only input is refused, but accepted text is sent without trimming.
		if (etSignature.getText() != null && !AndroidUtil.isEmpty(etSignature.getText().toString() ) && !etSignature.getText().toString().trim().equals("")) {
			updateAccountProtocol.signature = etSignature.getText().toString();
			result = true;
		} 
		return result;
	}

	@Override
	protected String getCurrentContentString() {
		return etSignature.getText().toString();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeKeybord(etSignature, this);
	}
	
	/**
	 * Called by the base class before `initView`, so the limit is known when the counter is first
	 * drawn.
	 */
	protected void initMember() {
		super.initMember();
		maxLength = getResources().getInteger(R.integer.user_signature_max_length);
	}
	private void updateResidueText() {
		// The count is the limit minus the current length. For example, a limit of 30 with 12
		// characters typed shows 18, and it goes below zero once the text exceeds the limit.
		tvResidue.setText(getResources().getString(R.string.tip_residue) + (maxLength - etSignature.getText().length()));
		updateMessage();
	}

}
