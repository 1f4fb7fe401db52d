package com.ralsadex.recipe.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralsadex.base.utils.SharedPreferenceUtil;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.push.android.client.PushManager;
import com.ralsadex.recipe.app.ACContext;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.app.DirType;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.AccountDbProvider;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.protocol.PushSubmitProtocol;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;
import com.ralsadex.recipe.protocol.UpdateLastLoginTimeProtocol;
import com.ralsadex.recipe.utils.ObjectSharedPreference;

import java.io.File;

/**
 * Process-wide singleton holding the logged-in account's fields in memory. The account name is
 * persisted under SHARE_KEY and the full entity in AccountDbProvider. An empty account name means
 * logged out.
 */
public class AccountManager {
	/**
	 * Internal codes, mapped to MyUpdateEvent types in notifyAllUpdate; their values differ from
	 * MyUpdateEvent's own constants.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGOUT_SUCCESS = 1;
	private static final int UPDATE_UI = 2;

	private static final String SHARE_KEY = "LOGIN_ACCOUNT";

	private static String TAG = "AccountManager";

	private String account = "";
	private String signature = "";
	private String id = "";
	private String phone = "";
	private String nickName = "";
	private String email = "";
	private String image = "";
	private int attention;
	private int fans;

	private String token;
	private AccountDbProvider mAccountDbProvider = new AccountDbProvider();
	private AccountEntity currentLoginResult;

	public static AccountManager getInstance() {
		return SingleHolder._instance;
	}

	/**
	 * Holder idiom: the instance is created on first getInstance call, and class initialization
	 * makes that thread safe.
	 */
	private static class SingleHolder {
		private static final AccountManager _instance = new AccountManager();
	}

	public interface LoginCallback {
		public void onSuccess();

		public void onFailed();

		public void onStart();
	}

	/**
	 * Restores the last session by reloading the entity of the saved account name. A non-null
	 * entity is applied through setDate, which also publishes UPDATE_UI.
	 */
	private AccountManager() {
		String logedAccount = (String) (new ObjectSharedPreference(
				AppApplication.getContext())).get(SHARE_KEY, String.class);
		System.out.println("AccountManager initInstance:" + logedAccount);
		if (!TextUtils.isEmpty(logedAccount)) {
			AccountDbProvider provider = new AccountDbProvider();
			AccountEntity saveResult = provider.findById(logedAccount);
			NLog.d(TAG, "saveResult:%s", saveResult);
			setDate(saveResult);
		}
	}

	/**
	 * Order matters: setDate fills the account name first, so pushIdSubmit and updateLastLoginTime
	 * see isLogin() as true. A null result is ignored.
	 */
	public void loginSuccess(Context context, AccountEntity result) {
		if (result != null) {
			setDate(result);
			pushIdSubmit();
			updateLastLoginTime();

			// 保存账号
			(new ObjectSharedPreference(context)).save(SHARE_KEY,
					result.getAccount());

			// 保存到数据库
			mAccountDbProvider.saveOrUpdate(result);

			notifyAllUpdate(LOGIN_SUCCESS);
		}
	}

	/**
	 * The push clear request is built while the account name is still set. Blanking the saved name
	 * keeps the constructor from restoring this session. The database row is kept.
	 */
	public void loginOff(Context context) {
		pushIdClear();

		(new ObjectSharedPreference(context)).save(SHARE_KEY, "");
		setDate(new AccountEntity());
		notifyAllUpdate(LOGOUT_SUCCESS);
	}

	/**
	 * Anything other than LOGIN_SUCCESS or LOGOUT_SUCCESS becomes UPDATE_UI.
	 */
	private void notifyAllUpdate(int update) {
		MyUpdateEvent event = new MyUpdateEvent();
		if (update == LOGIN_SUCCESS) {
			event.updateType = MyUpdateEvent.LOGIN_SUCCESS;
		} else if (update == LOGOUT_SUCCESS) {
			event.updateType = MyUpdateEvent.LOGOUT_SUCCESS;
		} else {
			event.updateType = MyUpdateEvent.UPDATE_UI;
		}
		NotificationCenter.defaultCenter().publish(event);
	}

	public void saveImage() {
		if (mAccountDbProvider != null) {
			mAccountDbProvider.saveOrUpdate(currentLoginResult);
		}
	}

	/**
	 * Null resets state without publishing anything; non-null copies every field and publishes
	 * UPDATE_UI.
	 */
	public void setDate(AccountEntity result) {
		if (result == null) {
			initDate();
		} else {
			currentLoginResult = result;
			account = result.account;
			signature = result.signature;
			id = result.id;
			phone = result.phone;
			nickName = result.nickName;
			email = result.email;
			image = result.image;
			attention = result.attention;
			fans = result.fans;
			token = result.ssoToken;
			notifyAllUpdate(UPDATE_UI);
		}

	}

	/**
	 * Resets to the logged-out state and publishes no event.
	 */
	public void initDate() {
		currentLoginResult = null;
		account = "";
		signature = "";
		id = "";
		phone = "";
		nickName = "";
		email = "";
		image = "";
		attention = 0;
		fans = 0;
		token = "";
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		if (mAccountDbProvider != null) {
			this.signature = signature;
			currentLoginResult.setSignature(signature);
			mAccountDbProvider.saveOrUpdate(currentLoginResult);
		}
	}

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String uri) {
		image = uri;
		currentLoginResult.setHeadImage(uri);
		saveImage();
		notifyAllUpdate(UPDATE_UI);
	}

	public String getAccount() {
		return account;
	}

	public String getNickName() {
		return nickName;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	/**
	 * Falls back to the account name when no nickname is set.
	 */
	public String getDisplayName() {
		return !TextUtils.isEmpty(nickName) ? nickName : account;
	}

	/**
	 * File is named by user id: the external image directory when storage is mounted, otherwise
	 * the app-private files dir.
	 */
	public String getHeadImagePath(Context context) {
		String filePath = "";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 有存储的SDCard
			filePath = ACContext.getDirectoryPath(DirType.image)
					+ File.separator + this.id;
		} else {
			filePath = new File(context.getFilesDir(), this.id)
					.getAbsolutePath();
		}
		return filePath;
	}

	/**
	 * Login state depends only on a non-empty account name.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(account);
	}

	public void setNick(String nick) {
		if (mAccountDbProvider != null) {
			this.nickName = nick;
			currentLoginResult.setNickName(nickName);
			mAccountDbProvider.saveOrUpdate(currentLoginResult);
		}
	}

	/**
	 * UPDATE_UI is published before the asynchronous request, so the screen shows local edits
	 * without waiting for the server.
	 */
	public void submitChange() {
		// 立即更新UI
		notifyAllUpdate(UPDATE_UI);

		// 异步提交
		UpdateAccountProtocol updateAccountProtocol = new UpdateAccountProtocol(null);

		updateAccountProtocol.nickName = getInstance().getNickName();
		updateAccountProtocol.signature = StringUtils.getString(signature);
		AsynTaskManager.getInstance().submitTask(updateAccountProtocol);
	}

	/**
	 * Copies the SSO token from the stored entity of the saved account onto the incoming one, then
	 * applies and stores it.
	 */
	public void updateAccount(AccountEntity saveResult) {
		String logedAccount = (String) (new ObjectSharedPreference(
				AppApplication.getContext())).get(SHARE_KEY, String.class);
		AccountDbProvider provider = new AccountDbProvider();
		AccountEntity last = provider.findById(logedAccount);
		// No stored row: signed out while the request ran, so nothing is applied.
		if (last == null) {
			return;
		}
		saveResult.ssoToken = last.ssoToken;
		setDate(saveResult);
		mAccountDbProvider.saveOrUpdate(saveResult);
	}

	/**
	 * Clears in-memory state and every stored account row; the name saved under SHARE_KEY stays as
	 * it is.
	 */
	public void removeAccount() {
		setDate(null);
		mAccountDbProvider.deleteAll();
	}

	public String getSsoToken() {
		return token;
	}

	public void setSsoToken(String ssoToken) {
		token = ssoToken;
	}

	public void updateLastLoginTime() {
		if (isLogin()) {
			UpdateLastLoginTimeProtocol updateLastLoginTimeProtocol = new UpdateLastLoginTimeProtocol(
					account);
			updateLastLoginTimeProtocol.send();
		}
	}

	// 如果是登录状态，那么pushId提交到服务器
	public void pushIdSubmit() {
		String pushId = SharedPreferenceUtil.readString2(
				AppApplication.getContext(), "pushUserId");
		pushIdSubmit(pushId);
	}

	/**
	 * Push id meaning none has been assigned; it leads to a bind request instead of a submission.
	 */
	private static String INVALID_PUSHID = "-1";

	/**
	 * Submits only while logged in and while the isPushIdSubmit flag is false. An id of -1
	 * requests a bind with the push service instead.
	 */
	public void pushIdSubmit(String userid) {
		boolean isPushIdSubmit = SharedPreferenceUtil.readBoolean(
				AppApplication.getContext(), "isPushIdSubmit");
		if (!userid.equals(INVALID_PUSHID) && !isPushIdSubmit
				&& getInstance().isLogin()) {
			PushSubmitProtocol pushSubmitProtocol = new PushSubmitProtocol(
					getInstance().getAccount(), 1, userid);
			AsynTaskManager.getInstance().submitTask(pushSubmitProtocol);
		} else if (userid.equals(INVALID_PUSHID)) {
		
			PushManager.getInstance(AppApplication.getContext()).bind(
					"YOUR_PUSH_APP_ID", "YOUR_PUSH_API_KEY",
					userid);
		}
	}

	/**
	 * Same as pushIdSubmit, except that it ignores the isPushIdSubmit flag.
	 */
	public void pushIdForceSubmit(String userid) {
		if (!userid.equals(INVALID_PUSHID) && getInstance().isLogin()) {
			PushSubmitProtocol pushSubmitProtocol = new PushSubmitProtocol(
					getInstance().getAccount(), 1, userid);
			AsynTaskManager.getInstance().submitTask(pushSubmitProtocol);
		} else if (userid.equals(INVALID_PUSHID)) {
			
			PushManager.getInstance(AppApplication.getContext()).bind(
					"YOUR_PUSH_APP_ID", "YOUR_PUSH_API_KEY",
					userid);
		}
	}

	// 当退出登录时，需要要将推送的id清空
	public void pushIdClear() {
		PushSubmitProtocol pushSubmitProtocol = new PushSubmitProtocol(
				getInstance().getAccount(), 0, null);
		AsynTaskManager.getInstance().submitTask(pushSubmitProtocol);
		SharedPreferenceUtil.saveBoolean(AppApplication.getContext(),
				"isPushIdSubmit", false);
	}
}
