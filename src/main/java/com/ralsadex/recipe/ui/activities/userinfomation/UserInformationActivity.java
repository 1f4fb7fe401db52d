/*
 * Shows the account's profile fields and opens a separate editing screen for each one.
 * onContentCreate wraps the callback field in a GetAccountInfoProtocol, binds eight clickable rows
 * and their value TextViews, registers this activity as their click listener and calls
 * loadRefresh. Each doReload sends that protocol. A successful reply is written into the TextViews
 * by updateContent and then stored through mAccountManager, while a failure calls showFail. A row
 * click opens its setting screen with the text currently shown for that row, and only a RESULT_OK
 * return triggers another refresh.
 */
package com.ralsadex.recipe.ui.activities.userinfomation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.protocol.GetAccountInfoProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserAgeSettingActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserCitySettingActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserEmotionSettingActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserGenderSettingActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserHobbySettingActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserJobSettingActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserNameSettingActivity;
import com.ralsadex.recipe.ui.activities.userinformationsetting.UserSignatureSettingActivity;
import com.umeng.analytics.MobclickAgent;

public class UserInformationActivity extends NetworkBaseActivity implements
		View.OnClickListener {
	
	/**
	 * Hobbies arrive as one string joined by this separator, and updateContent swaps it for the
	 * display separator below. The swapped text exists only in the TextView and is never written
	 * back to the entity.
	 */
	private static final String	HOBBY_INATERVAL			= ",";			// 数据库存储时分隔符
    private static final String HOBBY_DISPLAY_INATERVAL = "  ";			// 展示分隔符
	
	/** 从本来传回来的标识 */
	public static final int		SETTING_REQUEST_CODE	= 1;
	/**
	 * LinearLayout View
	 */
	private LinearLayout		LLayoutUserInformationName;				// 名称
	private LinearLayout		LLayoutUserInformationSignature;		// 签名
	private LinearLayout		LLayoutUserInformationAge;				// 年龄
	private LinearLayout		LLayoutUserInformationGender;			// 性别
	private LinearLayout		LLayoutUserInformationHobby;			// 爱好
	private LinearLayout		LLayoutUserInformationEmotion;			// 感情
	private LinearLayout		LLayoutUserInformationJob;				// 职业
	private LinearLayout		LLayoutUserInformationCity;				// 城市

	/**
	 * TextView View
	 */
	private TextView			tvUserInformationName;					// 名称
	private TextView			tvUserInformationSignature;				// 签名
	private TextView			tvUserInformationAge;					// 年龄
	private TextView			tvUserInformationGender;				// 性别
	private TextView			tvUserInformationHobby;					// 爱好
	private TextView			tvUserInformationEmotion;				// 感情
	private TextView			tvUserInformationJob;					// 职业
	private TextView			tvUserInformationCity;					// 城市

	/**
	 * Protocol
	 */
	private GetAccountInfoProtocol	getAccountInfoProtocol;

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		// initMember runs first so getAccountInfoProtocol exists before any reload can send it.
		// findView must come before initView, because initView dereferences every bound layout.
		super.onContentCreate(savedInstanceState, content);
		initMember();
		findView(content);
		initView();
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_information;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.txt_my_userinfo);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initMember() {
		// The callback field is initialized when the activity is constructed, so it is already
		// non-null here. This one protocol object is reused for every reload.
		getAccountInfoProtocol = new GetAccountInfoProtocol(callback);
	}

	/**
	* 1. findViewById 
	*/
	private void findView(View view) {

		LLayoutUserInformationName = (LinearLayout) view
				.findViewById(R.id.act_userinformation_llayout_name);
		LLayoutUserInformationSignature = (LinearLayout) view
				.findViewById(R.id.act_userinformation_llayout_signature);
		LLayoutUserInformationAge = (LinearLayout) view
				.findViewById(R.id.act_userinformation_llayout_age);
		LLayoutUserInformationGender = (LinearLayout) view
				.findViewById(R.id.act_userinformation_llayout_gender);
		LLayoutUserInformationHobby = (LinearLayout) view
				.findViewById(R.id.act_userinformation_llayout_hobby);
		LLayoutUserInformationEmotion = (LinearLayout) view
				.findViewById(R.id.act_userinformation_llayout_emotion);
		LLayoutUserInformationJob = (LinearLayout) view
				.findViewById(R.id.act_userinformation_llayout_job);
		LLayoutUserInformationCity = (LinearLayout) view
				.findViewById(R.id.act_userinformation_llayout_city);
		tvUserInformationName = (TextView) view
				.findViewById(R.id.act_userinformation_tv_name);
		tvUserInformationSignature = (TextView) view
				.findViewById(R.id.act_userinformation_tv_signature);
		tvUserInformationAge = (TextView) view
				.findViewById(R.id.act_userinformation_tv_age);
		tvUserInformationGender = (TextView) view
				.findViewById(R.id.act_userinformation_tv_gender);
		tvUserInformationHobby = (TextView) view
				.findViewById(R.id.act_userinformation_tv_hobby);
		tvUserInformationEmotion = (TextView) view
				.findViewById(R.id.act_userinformation_tv_emotion);
		tvUserInformationJob = (TextView) view
				.findViewById(R.id.act_userinformation_tv_job);
		tvUserInformationCity = (TextView) view
				.findViewById(R.id.act_userinformation_tv_city);
	}

	/**
	* 2. set listener to the widget 
	*/
	private void initView() {
		/**
		 * set onClick listener
		 */
		LLayoutUserInformationName.setOnClickListener(this);
		LLayoutUserInformationSignature.setOnClickListener(this);
		LLayoutUserInformationAge.setOnClickListener(this);
		LLayoutUserInformationGender.setOnClickListener(this);
		LLayoutUserInformationHobby.setOnClickListener(this);
		LLayoutUserInformationEmotion.setOnClickListener(this);
		LLayoutUserInformationJob.setOnClickListener(this);
		LLayoutUserInformationCity.setOnClickListener(this);
		// Starts the first load once all rows are clickable. Later loads come from
		// onActivityResult after a successful edit.
		loadRefresh();
	}

	/* 
	* 3. view onclick process
	*/
	@Override
	public void onClick(View v) {
		// Each branch logs its own analytics event through MobclickAgent, then opens the matching
		// editing screen with the text shown beside the row. Gender and hobby therefore pass their
		// display form, the localized label or the two-space hobby list, not the stored value.
		switch (v.getId()) {
			case R.id.act_userinformation_llayout_name:
				MobclickAgent.onEvent(this, "person_info_name");
				startActivityForResult(UserNameSettingActivity.class,
						tvUserInformationName.getText().toString());
				break;
			case R.id.act_userinformation_llayout_signature:
				MobclickAgent.onEvent(this, "person_info_sign");
				startActivityForResult(UserSignatureSettingActivity.class,
						tvUserInformationSignature.getText().toString());
				break;
			case R.id.act_userinformation_llayout_age:
				MobclickAgent.onEvent(this, "person_info_age");
				startActivityForResult(UserAgeSettingActivity.class,
						tvUserInformationAge.getText().toString());
				break;
			case R.id.act_userinformation_llayout_gender:
				MobclickAgent.onEvent(this, "person_info_sex");
				startActivityForResult(UserGenderSettingActivity.class,
						tvUserInformationGender.getText().toString());
				break;
			case R.id.act_userinformation_llayout_hobby:
				MobclickAgent.onEvent(this, "person_info_interest");
				startActivityForResult(UserHobbySettingActivity.class,
						tvUserInformationHobby.getText().toString());
				break;
			case R.id.act_userinformation_llayout_emotion:
				MobclickAgent.onEvent(this, "person_info_emotion");
				startActivityForResult(UserEmotionSettingActivity.class,
						tvUserInformationEmotion.getText().toString());
				break;
			case R.id.act_userinformation_llayout_job:
				MobclickAgent.onEvent(this, "person_info_career");
				startActivityForResult(UserJobSettingActivity.class,
						tvUserInformationJob.getText().toString());
				break;
			case R.id.act_userinformation_llayout_city:
				MobclickAgent.onEvent(this, "person_info_city");
				startActivityForResult(UserCitySettingActivity.class,
						tvUserInformationCity.getText().toString());
				break;
			default:
				break;
		}
	}

	/* 
	* 4. view update(binding)
	*/
	public void updateContent(AccountEntity accountEntity) {
		// An empty or missing field clears its TextView, except gender, which is left as it was.
		// A value cleared on the server is therefore no longer shown.
		if (!AndroidUtil.isEmpty(accountEntity.nickName))
			tvUserInformationName.setText(accountEntity.nickName);
		else
			tvUserInformationName.setText("");
		if (!AndroidUtil.isEmpty(accountEntity.signature))
			tvUserInformationSignature.setText(accountEntity.signature);
		else
			tvUserInformationSignature.setText("");
		if (!AndroidUtil.isEmpty(accountEntity.age))
			tvUserInformationAge.setText(accountEntity.age);
		else
			tvUserInformationAge.setText("");
		// The gender symbol is mapped to a localized label. A value that matches none of the three
		// constants also leaves the TextView unchanged.
		if (!AndroidUtil.isEmpty(accountEntity.gender)) 
			if(accountEntity.gender.equals(Constants.WOMAN_SYMBOL)){
				tvUserInformationGender.setText(getResources()
						.getString(R.string.gender_woman));
			}else if(accountEntity.gender.equals(Constants.MAN_SYMBOL)){
				tvUserInformationGender.setText(getResources()
						.getString(R.string.gender_man));
			}else if(accountEntity.gender.equals(Constants.GENDER_UNKNOWN))
				tvUserInformationGender.setText(getResources()
						.getString(R.string.gender_unknown));
		// For example, a stored value "hiking,cooking" is shown as "hiking  cooking".
		if (!AndroidUtil.isEmpty(accountEntity.hobby))
		    tvUserInformationHobby.setText(accountEntity.hobby.replace(HOBBY_INATERVAL, HOBBY_DISPLAY_INATERVAL));
		else
			tvUserInformationHobby.setText("");
		if (!AndroidUtil.isEmpty(accountEntity.emotion))
			tvUserInformationEmotion.setText(accountEntity.emotion);
		else
			tvUserInformationEmotion.setText("");
		if (!AndroidUtil.isEmpty(accountEntity.job))
			tvUserInformationJob.setText(accountEntity.job);
		else
			tvUserInformationJob.setText("");
		if (!AndroidUtil.isEmpty(accountEntity.city))
			tvUserInformationCity.setText(accountEntity.city);
		else
			tvUserInformationCity.setText("");
	}

	/**
	 * 自定义button带返回结果的跳转Activity
	 * @param cls 需要跳转到的Activity
	 */
	public void startActivityForResult(Class<?> cls, String string) {
		// All eight screens are launched with the same SETTING_REQUEST_CODE, so onActivityResult
		// treats a result from any of them the same way. The extra key user_setting_extra carries
		// the row's current text.
		Intent intent = new Intent(UserInformationActivity.this, cls);
		intent.putExtra("user_setting_extra", string);
		startActivityForResult(intent, SETTING_REQUEST_CODE);

	}

	@Override
	protected void doReload() {
		super.doReload();
		// Each reload sends a new account-info request, and the reply arrives in callback.
		getAccountInfoProtocol.send();
	}

	/* 
	* 6. onActivityResult response
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**数据回显*/
		if (requestCode == SETTING_REQUEST_CODE) {
			switch (resultCode) {
				case RESULT_OK:
					loadRefresh();
					break;
				case RESULT_CANCELED:
				default:
					break;
			}
		}

	}
	
	
	/**
	 * Receives the account-info reply. A success with a null payload is ignored, so the screen
	 * keeps whatever state the base class showed before.
	 */
	IProviderCallback<AccountEntity> callback = new IProviderCallback<AccountEntity>() {

		@Override
		public void onSuccess(final AccountEntity data) {
			if (data != null) {
				updateContent(data);
				showContent();
				// 更新本地账户数据
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// mAccountManager comes from the base activity. The local account copy is
						// updated only after the views have been filled from the same data.
						mAccountManager.updateAccount(data);
					}
				});
			}
		}

		@Override
		public void onFailed(int errorCode, String errorMsg, Object result) {
			// Every error code leads to the base class failure view. errorMsg and result are not
			// used.
			showFail();
		}

		@Override
		public void onCancel() {

		}
	};

}
