/*
 * Lets the user choose a gender from gender_array through a single-choice popup and submits it as
 * a symbol string. initView shows extraString or a hint. The popup writes the chosen label into
 * tvGender, and initSubmitParams converts that label back to a Constants symbol through
 * getGenderString.
 */
package com.ralsadex.recipe.ui.activities.userinformationsetting;

import android.view.View;
import android.widget.TextView;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;
import com.ralsadex.recipe.ui.widgets.popupwindow.ItemSelectPopupWindow;

import java.util.ArrayList;

public class UserGenderSettingActivity extends UserSettingActivity {
	
	private TextView tvGender;
	
	private String[] genderArray;
	
	// 性别列数
	private static final int COLUMNS_NUM = 2;

	// 已有性别标记
	private static final int MAN_SYMBOL = 1;
	private static final int WOMAN_SYMBOL = 0;
	
	@Override
	protected int getContentLayout() {
		return R.layout.activity_usergender_setting;
	}

	@Override
	protected void findView(View view) {
		tvGender = (TextView) view.findViewById(R.id.tv_usergender_setting);
	}

	@Override
	protected void initView() {

		// 若要修改的信息为空，则使用hint
		if(!AndroidUtil.isEmpty(extraString))
			tvGender.setText(extraString);
		else
			tvGender.setHint(getResources().getString(R.string.gender_unknown));
		
		genderArray = getResources().getStringArray(R.array.gender_array);
    	
    	tvGender.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				
				ItemSelectPopupWindow itemSelectPopupWindow = new ItemSelectPopupWindow(
                        UserGenderSettingActivity.this,
                        null,
                        genderArray,
                        new ItemSelectPopupWindow.ItemSelectPopupWindowListener() {
    					
    					/**
    					 * 选中性别更新
    					 */
    					@Override
                        public void hobbySelect(ArrayList<Integer> genderList) {
    						updateContent(genderList);
                			updateMessage();
                        }
                    });
				
				// The current label is handed to the popup before it is shown, together with two
				// columns and single-choice mode.
				itemSelectPopupWindow.setContentString(tvGender.getText().toString());
				itemSelectPopupWindow.setColumnNumber(COLUMNS_NUM);
				itemSelectPopupWindow.isRadio(true);
				itemSelectPopupWindow.showAsDropDown(v);
			}
    	});
    	
		updateMessage();
	}

	/**
	 * 显示选定数据
	 */
	private void updateContent(ArrayList<Integer> integerList) {
 		// The first selected index picks the label shown, so index 0 shows genderArray[0].
 		tvGender.setText(genderArray[integerList.get(0)]);
	}

	/*
	 * 设置toolbar中activity显示名称
	*/
	@Override
	protected int getTitleResId() {
		return R.string.title_gender_setting;
	}
	
	@Override
	protected boolean initSubmitParams(UpdateAccountProtocol Protocol) {

		// Always returns true, so every submit sets a gender value, even when the user picked
		// nothing.
		Protocol.gender = getGenderString();
		
		return true;
	}
	
	/**
	 * 性别信息转化
	 */
	private String getGenderString(){
    	
    	String gender;
    	
    	// Matching uses the localized label text: gender_woman gives WOMAN_SYMBOL and gender_man
    	// gives MAN_SYMBOL. Any other text also yields MAN_SYMBOL, including the gender_unknown
    	// label passed in from the information screen or an empty field showing only the hint.
    	if (getResources().getString(R.string.gender_woman).equals(tvGender.getText().toString()))
    	{
    		gender = Constants.WOMAN_SYMBOL;
    	}
		else if (getResources().getString(R.string.gender_man).equals(tvGender.getText().toString()))
    	{
			gender = Constants.MAN_SYMBOL;
    	}
		else
		{
			gender = Constants.MAN_SYMBOL;
		}
    	return gender;
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected String getCurrentContentString() {
		return tvGender.getText().toString();
	}

}
