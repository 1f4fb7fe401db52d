/*
 * Lets the user choose several hobbies from the `hobby_array` resource through a multi-select
 * popup. It shows them joined by two spaces and submits them joined by commas. The starting value
 * is the comma-separated `extraString`, split and redrawn in display form. Each popup selection
 * arrives as a list of indices into `hobbyArray`. It is kept in `hobbyList`, redrawn by
 * `updateContent` and followed by `updateMessage`, so the base class can re-check whether the
 * submit button should be enabled.
 */
package com.ralsadex.recipe.ui.activities.userinformationsetting;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;
import com.ralsadex.recipe.ui.widgets.popupwindow.ItemSelectPopupWindow;

import java.util.ArrayList;

public class UserHobbySettingActivity extends UserSettingActivity {
	private TextView tvHobby;
	/**
	 * Indices into `hobbyArray` from the last popup selection; null until the user picks
	 * something.
	 */
	private ArrayList<Integer> hobbyList;
	/**
	 * Loaded in `initView` before any click can happen, so the popup callback and `getHobbyString`
	 * can index into it.
	 */
	private String[] hobbyArray;
	@Override
	protected int getContentLayout() {
		return R.layout.activity_userhobby_setting;
	}

	@Override
	protected void findView(View view) {
		tvHobby = (TextView) view.findViewById(R.id.tv_userhobby_setting);
	}

	@Override
	protected void initView() {
		if (!AndroidUtil.isEmpty(extraString)) {
			// For example, a stored value "a,b" is split on the comma and shown as "a  b".
			String[] hobbyStringArray = extraString.split(HOBBY_INATERVAL);
			StringBuilder hobbyString = new StringBuilder();
			for (int i = 0; i < hobbyStringArray.length; i++) {
				hobbyString.append(hobbyStringArray[i]);
				if (i != hobbyStringArray.length - 1) {
					hobbyString.append(HOBBY_DISPLAY_INATERVAL);
				}
			}
			tvHobby.setText(hobbyString.toString());
		} else {
			tvHobby.setHint(getResources().getString(R.string.default_gender));
		}
		hobbyArray = getResources().getStringArray(R.array.hobby_array);
		tvHobby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemSelectPopupWindow itemSelectPopupWindow = new ItemSelectPopupWindow(UserHobbySettingActivity.this, null, 
						hobbyArray ,new ItemSelectPopupWindow.ItemSelectPopupWindowListener() {
					
					@Override
					public void hobbySelect(ArrayList<Integer> hobbyList) {
						UserHobbySettingActivity.this.hobbyList = hobbyList;
						updateContent(hobbyList);
						updateMessage();
					}
				});
				// Hands the popup the currently shown text along with the item list.
				itemSelectPopupWindow.setContentString(tvHobby.getText().toString());
				itemSelectPopupWindow.showAsDropDown(v);
				
			}
		});
		updateMessage();
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_hobby_setting;
	}
	
	/**
	 * Rebuilds the stored form from the selected indices: with `hobbyList` [2, 0] the result is
	 * `hobbyArray[2]` + "," + `hobbyArray[0]`. A null or empty list yields "".
	 */
	private String getHobbyString() {
		String result = "";
		if (hobbyList != null && hobbyList.size() != 0) {
			StringBuilder hobby = new StringBuilder();
			for (int i = 0; i < hobbyList.size(); i++) {
				hobby.append(hobbyArray[hobbyList.get(i)]);
				if (i != hobbyList.size() - 1) {
					hobby.append(HOBBY_INATERVAL);
				}
			}
			result = hobby.toString();
		} 
		return result;
		
	}
	@Override
	protected boolean initSubmitParams(
			UpdateAccountProtocol updateAccountProtocol) {
		updateAccountProtocol.hobby = getHobbyString();		
		// An empty hobby string makes the base class show the `setting_invalid` tip instead of
		// sending the request.
		return !TextUtils.isEmpty(updateAccountProtocol.hobby);
	}
	
	/**
	 * Uses the same index-to-name lookup as `getHobbyString`, but with the display separator, for
	 * the on-screen text only.
	 */
	private void updateContent(ArrayList<Integer> integerList) {
		StringBuilder hobbyString = new StringBuilder();
		for (int i = 0; i < integerList.size(); i++) {
			hobbyString.append(hobbyArray[integerList.get(i)]);
			if (i != integerList.size() - 1) {
				hobbyString.append(HOBBY_DISPLAY_INATERVAL);
			}
		}
		tvHobby.setText(hobbyString.toString());
	}

	@Override
	protected String getCurrentContentString() {
		return tvHobby.getText().toString();
	}
	/**
	 * The comma is the form sent to the server and received as the extra; the double space is only
	 * for display.
	 */
	private static final String HOBBY_INATERVAL = ",";
	private static final String HOBBY_DISPLAY_INATERVAL = "  ";

}
