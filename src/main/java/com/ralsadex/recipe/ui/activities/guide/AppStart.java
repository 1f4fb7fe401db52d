/*
 * Splash screen shown at launch: it picks a background image, creates a home shortcut once, and
 * after a two-second delay hands off to the main tab screen. onCreate loads the splash records
 * before check reads them. The delayed goHome binds push, starts sync and the message check, then
 * opens MainTabActivity and finishes. onDestroy drops the pending delay, so goHome cannot run
 * after the screen is gone.
 */
package com.ralsadex.recipe.ui.activities.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralsadex.base.utils.DateUtils;
import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.base.utils.SharedPreferenceUtil;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.push.android.client.PushManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.ACContext;
import com.ralsadex.recipe.app.DirType;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.SplashDbProvider;
import com.ralsadex.recipe.entity.SplashEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.manager.MessagesManager;
import com.ralsadex.recipe.sync.SyncAccountFactory;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.utils.UIHelper;

import java.io.File;
import java.util.List;

public class AppStart extends Activity {

	private static final String TAG = "AppStart";
	private static final boolean supportNetTip = false;
	private SplashDbProvider mSplashDbProvider;

	private List<SplashEntity> splashs;

	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launch only brought an existing task to the front, this instance closes at once
		// instead of showing the splash and starting a second trip to the main screen.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		View view = View.inflate(this, R.layout.activity_start, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.app_start_view);
		initData();
		check(layout);
		setContentView(view);
		checkShortCut();
		redirectToHome();
		AccountManager.getInstance().updateLastLoginTime();
	}

	private void initData() {
		mSplashDbProvider = new SplashDbProvider();
		splashs = mSplashDbProvider.findAll();
	}

	/**
	 * Package-private so the listeners in this package can call it; the splash finishes after
	 * starting MainTabActivity, so Back from the main screen does not return here.
	 */
	final void goHome() {
		String pushId = SharedPreferenceUtil.readString2(this,
				"pushUserId");
		NLog.d(TAG, "push userid is %s", pushId);
		PushManager.getInstance(this).bind("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY",
				pushId);
		// 登录后启动同步数据
		AsynTaskManager.getInstance();
		SyncAccountFactory.generatorSyncAccount().updateAll();
		// 登录后 立刻执行一次消息检测
		MessagesManager.getInstance().checkNewMessage();
		AccountManager.getInstance().pushIdSubmit();
		// 去主界面
		Intent intent = new Intent(AppStart.this, MainTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	private void checkShortCut() {
		boolean hasCreated = PrefsUtils.loadPrefBoolean(getApplicationContext(), "shortcut_has_created", false);
		// The flag is saved before the shortcut is made, so creation is tried only once while the
		// stored preference lasts, even if it fails.
		if (!hasCreated) {
			PrefsUtils.savePrefBoolean(getApplicationContext(),
					"shortcut_has_created", true);
			UIHelper.createShortcut(this, getClass());
		}
	}

	/**
	 * Chooses the splash whose begin and end times enclose the current time and whose createTime
	 * is largest; with no match, or when its file is not on disk, the bundled default image is
	 * used. Example: active entries created at 100, 250 and 180 give 250, since 180 does not beat
	 * the running maximum; updateTime starts at 0, so an entry needs a createTime above 0.
	 */
	private void check(LinearLayout layout) {
		if (null == splashs) {
			layout.setBackgroundResource(R.drawable.app_default_splash);
		} else {
			long beginTime = 0;
			long endTime = 0;
			String updateUrl = null;
			long updateTime = 0;
			long create = 0;
			for (SplashEntity entity : splashs) {
				beginTime = entity.beginTime;
				endTime = entity.endTime;
				create = entity.createTime;
				long now = System.currentTimeMillis();
				NLog.d(TAG,
						"闪屏开始时间:%s 结束时间:%s 创建时间：%s\n",
						DateUtils.unixTimestampToDate(beginTime),
						DateUtils.unixTimestampToDate(endTime),
						DateUtils.unixTimestampToDate(create));
				if (now >= beginTime && now <= endTime && create > updateTime) {
					updateTime = create;
					// Only the file name of the remote url is kept; the image is looked up in the
					// local splash directory.
					String fileName = FileUtils.getFileName(entity.url);
					updateUrl = ACContext.getDirectoryPath(DirType.splash)
							+ File.separator + fileName;
				}
			}
			if (updateUrl != null) {
				File file = new File(updateUrl);
				if (file.exists()) {
					layout.setBackgroundDrawable(Drawable
							.createFromPath(updateUrl));
					return;
				}
			}
			layout.setBackgroundResource(R.drawable.app_default_splash);
		}
	}

	/**
	 * Posts goHome after 2000 ms on a Handler bound to the calling thread; onDestroy clears it, so
	 * backing out during the splash does not open the main screen.
	 */
	private void redirectToHome() {
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goHome();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Inner, non-static class: it has to be created from an AppStart instance because OK writes
	 * the preference through AppStart.this.
	 */
	public class AllowDialog extends Dialog implements View.OnClickListener{
		View.OnClickListener cancel, commit;
		private CheckBox cb;

		public AllowDialog(Context context) {
			super(context);
		}

		public AllowDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.allow_dlg);
			cb = (CheckBox) findViewById(R.id.cb);
			findViewById(R.id.reset_cancel).setOnClickListener(this);
			findViewById(R.id.reset_ok).setOnClickListener(this);
		}
		public void setCommitOnClick(View.OnClickListener onClickListener) {
			commit = onClickListener;
		}

		public void setCancelOnClick(View.OnClickListener onClickListener) {
			cancel = onClickListener;
		}
		/**
		 * Cancel runs its optional callback and closes; OK runs its optional callback, stores
		 * allow_access as true only when the box is ticked, then closes, so an unticked box leaves
		 * any earlier value alone.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.reset_cancel) {
				if (cancel != null)
					cancel.onClick(v);
				dismiss();
			} else if (v.getId() == R.id.reset_ok) {
				if (commit != null)
					commit.onClick(v);
				if (cb.isChecked()){
					PrefsUtils.savePrefBoolean(AppStart.this, "allow_access", true);
				}
				dismiss();
			}
		}
	}
	
}
