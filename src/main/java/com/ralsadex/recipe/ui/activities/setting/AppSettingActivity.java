/*
 * Settings screen with three rows: about, feedback and log off. onContentCreate wires each row to
 * onClick, and it shows the log-off row only while AccountManager reports a signed-in account.
 * onClick routes on the view id: about and feedback open their activities. Log off first asks for
 * confirmation in a yes/no popup, and only a confirm signs the account out and updates the screen.
 */
package com.ralsadex.recipe.ui.activities.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.manager.MessagesManager;
import com.ralsadex.recipe.ui.activities.about.AboutActivity;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.activities.feedback.FeedBackActivity;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.utils.UIHelper;

public class AppSettingActivity extends TitleBaseActivity implements View.OnClickListener {

	private RelativeLayout aboutBtn;
	private RelativeLayout feedBackBtn;
	private RelativeLayout logOffBtn;
	private AccountManager mAccountManager;

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		aboutBtn = (RelativeLayout) findViewById(R.id.about_rl);
		feedBackBtn = (RelativeLayout) findViewById(R.id.fallback_rl);
		logOffBtn = (RelativeLayout) findViewById(R.id.logout_rl);
		aboutBtn.setOnClickListener(this);
		feedBackBtn.setOnClickListener(this);
		logOffBtn.setOnClickListener(this);
		mAccountManager = AccountManager.getInstance();
		// The row is made visible only here. When no account is signed in, the row keeps whatever
		// visibility the layout gives it.
		if (mAccountManager.isLogin()) {
			logOffBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(getString(R.string.action_settings));
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_rl:
			UIHelper.startActivity(this, AboutActivity.class);
			break;
		case R.id.fallback_rl:
			UIHelper.startActivity(this, FeedBackActivity.class);
			break;
		case R.id.logout_rl:
			// Skips the popup once the activity is finishing, so it is never attached to a window
			// that is going away.
			if (!isFinishing()) {
				YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(this,
						new BaseBottomPopupWindow.OnBottomWindowClickListener() {

							@Override
							public void onClick(int what, Object... value) {
								// Only the confirm button's id acts; any other id passed to this
								// listener leaves the account signed in.
								if (what == R.id.btn_sure) {
									AccountManager.getInstance().loginOff(
											AppSettingActivity.this);
									// After logging off, the row is hidden so it cannot be tapped
									// again. The new-message count is then set to 0.
									logOffBtn.setVisibility(View.GONE);
									showTip(getString(R.string.tip_login_off_success));
									MessagesManager.getInstance().setNewMessage(0);
								}
							}
						});
				dialog.setTitleText(getResources().getText(R.string.login_off)
						.toString());
				dialog.setContentText(getResources().getText(
						R.string.text_sure_loginoff).toString());
				// The popup is anchored to the tapped log-off row.
				dialog.showAsDropDown(v);
			}
			break;
		}
	}
}
