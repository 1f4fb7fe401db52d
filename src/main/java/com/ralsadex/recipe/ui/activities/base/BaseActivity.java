/*
 * Base activity for the app's screens, with SSO login. On create it drops the window title, locks
 * portrait and registers the activity with ActivityManager. It forwards lifecycle, saved state and
 * activity results to a per-activity UiAccountHelper and reports resume/pause to two analytics
 * agents. accontSDKLogin chains a silent SSO token request into LoginProtocol, shows a progress
 * dialog meanwhile and reports the outcome through OnUserLoginListener.
 */
package com.ralsadex.recipe.ui.activities.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionStatusCallback;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.manager.ActivityManager;
import com.ralsadex.recipe.protocol.LoginProtocol;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.ralsadex.statistics.agent.StatisticsAgent;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * getClass() is the runtime class, so a subclass gets its own simple name, e.g.
	 * "AboutActivity".
	 */
	private String mPageName = getActivityName();
	protected AccountManager mAccountManager = AccountManager.getInstance();
	/**
	 * Created in onCreate, so lifecycle callbacks that run before onCreate must not use it.
	 */
	public UiAccountHelper uiAccountHelper;
	/**
	 * Null while no login dialog is showing; stopProgressDialog resets it so the next login builds
	 * a fresh dialog.
	 */
	private CustomProgressDialog mCustomProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView, so it sits here, ahead of the
		// subclass onCreate bodies that set content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActivityManager.getInstance().activityCreate(this);
		initUiHelper(savedInstanceState);
	}

	/**
	 * The helper needs the saved Bundle so an auth flow in progress can resume after recreation.
	 */
	private void initUiHelper(Bundle savedInstanceState) {
		uiAccountHelper = new UiAccountHelper(this);
		uiAccountHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * The account helper and both analytics agents get matching onResume/onPause calls, so each
	 * resume is paired with the pause below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		uiAccountHelper.onResume();
		StatisticsAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		uiAccountHelper.onPause();
		StatisticsAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiAccountHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void showTip(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	protected void showTip(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unregisters from ActivityManager, matching the activityCreate call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().activityDestory(this);
		uiAccountHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the account helper handle results from any auth screen it started.
		uiAccountHelper.onActivityResult(requestCode, resultCode, data);
	}

	private String getActivityName() {
		return this.getClass().getSimpleName();
	}

	// login begin
	/**
	 * 
	 * @Title: accontSDKLogin
	 * @Description: account验证，获取授权返回的用户的token,调用登陆协议
	 * @param onUserLoginListener
	 * @return void
	 */
	public void accontSDKLogin(final OnUserLoginListener onUserLoginListener) {
		// With no network it only shows a tip; the listener is not called in that case.
		if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			Toast.makeText(BaseActivity.this, R.string.tip_net_unavailable,
					Toast.LENGTH_SHORT).show();
		} else {
			// Clears cached account state first, so a stale session is not reused for this
			// request.
			UiAccountHelper.cleanCache();
			uiAccountHelper.requestSSOAuth(SessionAuthorizationType.NO_UI_AUTH,
					getString(R.string.app_id), new SessionStatusCallback() {

						@Override
						public void onSuccess(Token tokenObj) {
							// A null token ends the flow quietly: no dialog, no toast, no listener
							// call.
							if (tokenObj != null) {
								final String username = tokenObj.getUser().accountName;
								final String ssoToken = tokenObj.getToken();
								NLog.i("Login", " username:%s", username);
								// The SSO token is stored before the login call, then copied onto
								// the returned entity once login succeeds.
								mAccountManager.setSsoToken(ssoToken);
								startProgressDialog();
								// 调用登陆服务
								new LoginProtocol(username, ssoToken,
										getString(R.string.app_id),
										getString(R.string.app_key),
										new IProviderCallback<AccountEntity>() {

											@Override
											public void onSuccess(
													AccountEntity obj) {
												stopProgressDialog();
												String txt;
												// A successful call with no entity counts as a
												// failure, with the same toast and onLoginFailed as
												// onFailed.
												if (obj == null) {
													txt = getString(R.string.text_login_faile);
													Toast.makeText(
															BaseActivity.this,
															txt,
															Toast.LENGTH_LONG)
															.show();
													if (onUserLoginListener != null) {
														onUserLoginListener
																.onLoginFailed();
													}
												} else {
													// The entity carries the SSO token into
													// loginSuccess, which gets the activity as context.
													obj.ssoToken = ssoToken;
													mAccountManager
															.loginSuccess(
																	BaseActivity.this,
																	obj);
													txt = getString(R.string.text_login_success);
													Toast.makeText(
															BaseActivity.this,
															txt,
															Toast.LENGTH_LONG)
															.show();
													MobclickAgent
															.onEvent(
																	BaseActivity.this,
																	"login_success_Statistic");
													if (onUserLoginListener != null) {
														onUserLoginListener
																.onLoginSuccess();
													}

												}
											}

											// Here the listener is told before the dialog is
											// dismissed; in onSuccess the dialog is dismissed
											// first.
											@Override
											public void onFailed(int code,
													String msg, Object extra) {
												String txt = getResources()
														.getString(
																R.string.text_login_faile);
												Toast.makeText(
														BaseActivity.this, txt,
														Toast.LENGTH_LONG)
														.show();
												if (onUserLoginListener != null) {
													onUserLoginListener
															.onLoginFailed();
												}
												stopProgressDialog();
											}

											// Cancel shows the failure toast and closes the dialog
											// but does not notify the listener.
											@Override
											public void onCancel() {
												String txt = getResources()
														.getString(
																R.string.text_login_faile);
												Toast.makeText(
														BaseActivity.this, txt,
														Toast.LENGTH_LONG)
														.show();
												stopProgressDialog();
											}

										}).send();
							}
						}

						@Override
						public void onError(int errorCode) {
							// Posted: the session is still walking its callback list, which cleanCache clears.
							new Handler().post(new Runnable() { public void run() { UiAccountHelper.cleanCache(); } });
						}
					});
		}
	}
		
	/**
	 * Reuses the current dialog when one exists, so a second call only resets the message and
	 * shows it again.
	 */
	private void startProgressDialog() {
		if(mCustomProgressDialog == null){
			mCustomProgressDialog = new CustomProgressDialog(BaseActivity.this);
		}
		mCustomProgressDialog.setMessage(getString(R.string.login_ing_wait));
		mCustomProgressDialog.setKeyCancelListener(new CustomProgressDialog.OnKeyCancelListener() {
			@Override
			public void onKeyCancelListener() {
			}
		});
		mCustomProgressDialog.show();
	}

	/**
	 * Safe to call when no dialog is open, since a null dialog is skipped.
	 */
	private void stopProgressDialog() {
		if(mCustomProgressDialog !=null){
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}
	// login end

	public interface OnUserLoginListener {
		/**
		 * Callbacks run on whatever thread IProviderCallback delivers on; both are optional, since
		 * the caller may pass null.
		 */
		void onLoginSuccess();
		void onLoginFailed();
	}

}
