/*
 * Edits the account's age as text and shows how many characters remain. Values outside 0 to 132
 * are reset to the default text. initView fills the field from extraString, or shows a hint when
 * it is empty, then re-runs checkAge and updateResidueText on every change. initSubmitParams
 * parses the text into an integer for UpdateAccountProtocol.
 */
package com.ralsadex.recipe.ui.activities.userinformationsetting;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;

public class UserAgeSettingActivity extends UserSettingActivity {
	
    private static final int AGE_MIN = 0;
    private static final int AGE_MAX = 132;

	EditText etAge;
	TextView tvResidue;
	int maxLength;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_userage_setting;
	}

	@Override
	protected void findView(View view) {
		etAge = (EditText) view.findViewById(R.id.et_userage_setting);
		tvResidue = (TextView) view.findViewById(R.id.tv_userage_setting_residue);
	}

	@Override
	protected void initView() {

		// 若要修改的信息为空，则使用hint
		if (!AndroidUtil.isEmpty(extraString))
			etAge.setText(extraString);
		else
			etAge.setHint(getResources().getString(R.string.default_age));
		
		setSelectAtEnd(etAge);
	
		updateResidueText();
		
		// 1. 限定剩余字符显示
		etAge.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// checkAge can call setText, which fires this watcher again. The replacement
				// default_age text then goes through checkAge once more before the residue is
				// updated.
				checkAge();
				updateResidueText();
			}
			
		});
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.title_age_setting;
	}

	@Override
	protected boolean initSubmitParams(UpdateAccountProtocol Protocol) {
		boolean ret = false;

		// An empty field returns false and leaves Protocol.age unset. Otherwise the text is
		// parsed, so "27" sets age to 27.
		if (etAge.getText() != null && !AndroidUtil.isEmpty(etAge.getText().toString())) {
			Protocol.age = Integer.valueOf(etAge.getText().toString());
			ret = true;
		}
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeKeybord(etAge, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeKeybord(etAge, this);
	}
	
	private void checkAge(){
		if(!AndroidUtil.isEmpty(etAge.getText().toString())){
			if(Integer.valueOf(etAge.getText().toString()) < AGE_MIN){
				Toast.makeText(this, getResources().getString(R.string.age_setting_to_small), Toast.LENGTH_SHORT).show();
				etAge.setText(getResources().getString(R.string.default_age));
				
			}else if(Integer.valueOf(etAge.getText().toString()) > AGE_MAX){
				Toast.makeText(this, getResources().getString(R.string.age_setting_to_big), Toast.LENGTH_SHORT).show();
				etAge.setText(getResources().getString(R.string.default_age));
			}
		}
	}

	@Override
	protected String getCurrentContentString() {
		return etAge.getText().toString();
	}
	
	@Override
	protected void initMember() {
		super.initMember();
		// This is the limit that updateResidueText subtracts from.
		maxLength = getResources().getInteger(R.integer.user_age_max_length);
	}

    // 更新剩余可输入数据
    private void updateResidueText() {
    	// Remaining equals maxLength minus the current length: with a limit of 3 and the text
    	// "25", the label ends in 1. updateMessage, from the base class, runs on every refresh.
    	tvResidue.setText(getResources().getString(R.string.tip_residue) + (maxLength - etAge.getText().length()));
    	updateMessage();
    }
}
