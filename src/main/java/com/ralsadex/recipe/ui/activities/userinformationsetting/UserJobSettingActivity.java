/*
 * Lets the user pick a single job from the `job_array` resource, using the shared item popup in
 * radio mode. The chosen name becomes the `TextView` text, and that text is what is submitted as
 * the account's job. The starting text comes from the intent extra, or from the `default_job`
 * string when the extra is empty.
 */
package com.ralsadex.recipe.ui.activities.userinformationsetting;

import android.view.View;
import android.widget.TextView;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;
import com.ralsadex.recipe.ui.widgets.popupwindow.ItemSelectPopupWindow;

import java.util.ArrayList;

public class UserJobSettingActivity extends UserSettingActivity {
	private TextView tvJob;
	private String[] jobArray;
	@Override
	protected int getContentLayout() {
		return R.layout.activity_userjob_setting;
	}

	@Override
	protected void findView(View view) {
		tvJob = (TextView) view.findViewById(R.id.tv_userjob_setting);
	}

	@Override
	protected void initView() {
		if (!AndroidUtil.isEmpty(extraString)) {
			tvJob.setText(extraString);
		} else {
			// This is set as real text rather than a hint, so with no extra the shown content
			// already differs from the empty original and `contentChange` reports a change.
			tvJob.setText(getResources().getString(R.string.default_job));
		}
		jobArray = getResources().getStringArray(R.array.job_array);
		tvJob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemSelectPopupWindow itemSelectPopupWindow = new ItemSelectPopupWindow(UserJobSettingActivity.this, null, 
						jobArray ,new ItemSelectPopupWindow.ItemSelectPopupWindowListener() {
					
					@Override
					public void hobbySelect(ArrayList<Integer> hobbyList) {
						updateContent(hobbyList);
						updateMessage();
					}
				});
				itemSelectPopupWindow.setContentString(tvJob.getText().toString());
				// Radio mode restricts the popup to one choice, which `updateContent` relies on.
				itemSelectPopupWindow.isRadio(true);
				itemSelectPopupWindow.showAsDropDown(v);
				
			}
		});
		updateMessage();
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_job_setting;
	}

	@Override
	protected boolean initSubmitParams(
			UpdateAccountProtocol updateAccountProtocol) {
		boolean result = false;
		// Sends the displayed job name as is; an empty text makes `submit` show the
		// invalid-setting tip.
		if (tvJob.getText() != null && !AndroidUtil.isEmpty(tvJob.getText().toString())) {
			updateAccountProtocol.job = tvJob.getText().toString();
			result = true;
		} 
		return result;
	}
		
	/**
	 * Reads only the first index, so the callback must deliver a non-empty list.
	 */
	private void updateContent(ArrayList<Integer> integerList) {
		tvJob.setText(jobArray[integerList.get(0)]);
	}

	@Override
	protected String getCurrentContentString() {
		return tvJob.getText().toString();
	}

}
