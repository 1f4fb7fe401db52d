/*
 * Lets the user pick one relationship status from the emotion_array resource instead of typing it.
 * Tapping the TextView opens an ItemSelectPopupWindow in single-choice mode with two columns,
 * seeded with the current text. The chosen index is written back as the matching array string, and
 * initSubmitParams sends that string as Protocol.emotion.
 */
package com.ralsadex.recipe.ui.activities.userinformationsetting;

import android.view.View;
import android.widget.TextView;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;
import com.ralsadex.recipe.ui.widgets.popupwindow.ItemSelectPopupWindow;

import java.util.ArrayList;

public class UserEmotionSettingActivity extends UserSettingActivity {
	
	private TextView tvEmotion;
	
	private String[] emotionArray;
	
	// 感情选项列数
	private static final int COLUMNS_NUM = 2;
	
	@Override
	protected int getContentLayout() {
		return R.layout.activity_useremotion_setting;
	}

	@Override
	protected void findView(View view) {
		tvEmotion = (TextView) view.findViewById(R.id.tv_useremotion_setting);
	}

	@Override
	protected void initView() {

        if (!AndroidUtil.isEmpty(extraString))
            tvEmotion.setText(extraString);
        else
            tvEmotion.setHint(getResources().getString(R.string.default_city));

        // The array is loaded before the click listener is set, because updateContent indexes it
        // with the popup's result.
        emotionArray = getResources().getStringArray(R.array.emotion_array);

        tvEmotion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemSelectPopupWindow itemSelectPopupWindow = new ItemSelectPopupWindow(
                         UserEmotionSettingActivity.this,// object
                        null,// layoutId
                         emotionArray,// item list
                        new ItemSelectPopupWindow.ItemSelectPopupWindowListener() {

                            @Override
                            public void hobbySelect(ArrayList<Integer> hobbyList) {
                            	
                            	// 显示选定数据
                            	updateContent(hobbyList);
                    			// The listener receives a list of selected indices. With single
                    			// choice, only the first is read by updateContent.
                    			updateMessage();
                            }
                        });
                
                // The popup gets the current text along with the item list.
                itemSelectPopupWindow.setContentString(tvEmotion.getText().toString());

                // 设置列表条目数
                itemSelectPopupWindow.setColumnNumber(COLUMNS_NUM);
                
                // 设置为单选
                itemSelectPopupWindow.isRadio(true);
                
                itemSelectPopupWindow.showAsDropDown(v);
            }
        });
        
		// updateMessage also runs after each pick, so it covers both the starting value and every
		// change.
		updateMessage();
	}
	
	/**
	 * 显示选定数据
	 */
	private void updateContent(ArrayList<Integer> integerList) {
 		// The first index picks the label, so index 1 shows emotionArray[1]. The label text, not
 		// the index, is what gets submitted later.
 		tvEmotion.setText(emotionArray[integerList.get(0)]);
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.title_emotion_setting;
	}

	@Override
	protected boolean initSubmitParams(UpdateAccountProtocol Protocol) {
		boolean ret = false;

		// A hint is not part of getText, so with nothing chosen this returns false and no emotion
		// is set.
		if (tvEmotion.getText() != null && !AndroidUtil.isEmpty(tvEmotion.getText().toString())) {
			Protocol.emotion = tvEmotion.getText().toString();
			ret = true;
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected String getCurrentContentString() {
		return tvEmotion.getText().toString();
	}
}
