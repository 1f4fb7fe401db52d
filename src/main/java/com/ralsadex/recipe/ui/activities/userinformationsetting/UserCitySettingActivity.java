/*
 * Edits the account's city as free text with a remaining-character counter. initView fills the
 * field from extraString, or shows a hint when it is empty, and refreshes the counter on every
 * change. initSubmitParams copies the text into UpdateAccountProtocol only when it has non-blank
 * content.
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

public class UserCitySettingActivity extends UserSettingActivity {
	
	EditText etCity;
    TextView tvResidue;
    int maxLength;
    
    @Override
    protected int getContentLayout() {
        return R.layout.activity_usercity_setting;
    }

    @Override
    protected void findView(View view) {
        etCity = (EditText) view.findViewById(R.id.et_usercity_setting);
        tvResidue = (TextView) view.findViewById(R.id.tv_usercity_setting_residue);
    }

    @Override
    protected void initView() {

        // 若要修改的信息为空，则使用hint
        if (!AndroidUtil.isEmpty(extraString))
            etCity.setText(extraString);
        else
            etCity.setHint(getResources().getString(R.string.default_city));
        
        setSelectAtEnd(etCity);
        // 1. 限定剩余字符显示
        updateResidueText();

        etCity.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        
        // The keyboard is closed whenever the screen leaves the foreground.
        closeKeybord(etCity, this);
    }
    
    @Override
    protected int getTitleResId() {
        return R.string.title_city_setting;
    }

    @Override
    protected boolean initSubmitParams(UpdateAccountProtocol Protocol) {
    	boolean ret = false;
        // Whitespace-only input such as "   " returns false and leaves Protocol.city unset.
        // Accepted text is sent untrimmed, so " Lyon " keeps its spaces.
        if (etCity.getText() != null && !AndroidUtil.isEmpty(etCity.getText().toString())
        		&& !etCity.getText().toString().trim().equals("")) {
            Protocol.city = etCity.getText().toString();
            ret = true;
        }
        return ret;
    }
    
    @Override
    protected String getCurrentContentString() {
    	return etCity.getText().toString();
    }
    
    private void updateResidueText() {
	    // The counter is maxLength minus the current length, where maxLength is read from the
	    // user_city_max_length resource in initMember.
	    tvResidue.setText(getResources().getString(R.string.tip_residue) + (maxLength - etCity.getText().length()));
	    updateMessage();
	}
	
	@Override
	protected void initMember() {
		super.initMember();
		maxLength = getResources().getInteger(R.integer.user_city_max_length);
	}
}
