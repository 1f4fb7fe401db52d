/*
 * Prepares the app's Application for each Robolectric test. It first mounts external storage,
 * clears process-wide singletons and NotificationCenter's subscriber maps by reflection, and
 * starts the test backend so the hosts file exists, all before the app's own onCreate runs.
 * Afterwards it swaps AccountManager's and UploadManager's database-backed helpers for new ones
 * bound to this Application. It then touches AsynTaskManager so the offline queue starts. The
 * resets must come before super.onCreate, or the app would reuse objects tied to the previous
 * test's context.
 */
package com.ralsadex.recipe;

import android.os.Environment;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.push.android.service.PushMessageEngine;
import com.ralsadex.push.android.service.ReconnectionEngine;
import com.ralsadex.push.android.service.dispatch.ConnectionManager;
import com.ralsadex.push.android.service.message.MessageStore;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.AccountDbProvider;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.uploader.UploadEngine;
import com.ralsadex.recipe.uploader.UploadManager;
import com.ralsadex.update.base.UpdateManager;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's Application as every test starts it: external storage mounted, the stand-in server
 * running and the hosts file written before the app starts and loads it. Robolectric builds a new
 * Application for each test in one process, so the process-wide singletons that hold the previous
 * test's context are dropped first (a real process has one Application).
 */
public class TestApplication extends AppApplication {

	@Override
	public void onCreate() {
		// Mounted first, because the hosts file and the app's files are written under external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// Two ServiceContext classes in different packages; both singletons are cleared.
			setStatic(com.ralsadex.recipe.app.ServiceContext.class, "_instance", null);
			setStatic(com.ralsadex.update.utils.ServiceContext.class, "_instance", null);
			setStatic(UpdateManager.class, "instance", null);
			setStatic(AccountSession.class, "appContext", null);
			setStatic(AccountSession.class, "sInstance", null);
			setStatic(ImageLoader.class, "instance", null);
			setStatic(ConnectionManager.class, "instance", null);
			setStatic(PushMessageEngine.class, "instance", null);
			setStatic(MessageStore.class, "instance", null);
			setStatic(ReconnectionEngine.class, "instance", null);
			Field ctx = NetworkHelper.class.getDeclaredField("mContext");
			ctx.setAccessible(true);
			// NetworkHelper's shared instance is kept; only its stored context is dropped, so the
			// app sets it again.
			ctx.set(NetworkHelper.sharedHelper(), null);
			// The previous test's screens stay subscribed (Robolectric destroys none of them).
			for (String name : new String[] {"mSubscribers", "mTopicSubscribers"}) {
				Field f = NotificationCenter.class.getDeclaredField(name);
				f.setAccessible(true);
				((Map<?, ?>) f.get(NotificationCenter.defaultCenter())).clear();
			}
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field stops the run here, rather than leaving a singleton from
			// the previous test.
			throw new IllegalStateException(e);
		}
		// Runs before super.onCreate, so the hosts file is written and loaded before the app sends
		// any request.
		TestBackend.start();
		super.onCreate();
		// AccountManager is built once: as a new process would, it reads this app's own storage
		// (no account saved yet) and keeps its rows in this app's database.
		try {
			AccountManager.getInstance().initDate();
			Field db = AccountManager.class.getDeclaredField("mAccountDbProvider");
			db.setAccessible(true);
			// A new provider, created after super.onCreate, for this Application's database.
			db.set(AccountManager.getInstance(), new AccountDbProvider());
			// Likewise the video uploads: a new process loads them from its own database.
			Field uploads = UploadManager.class.getDeclaredField("uploadEngine");
			uploads.setAccessible(true);
			// A new engine, so the uploads are read from this Application's database.
			uploads.set(UploadManager.getInstance(), new UploadEngine());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// As AppStart.goHome does before the first screen: the offline queue starts and reloads what
		// the database holds, so a screen's task is not swapped for its stored copy later.
		AsynTaskManager.getInstance();
	}

	/**
	 * Sets a static field, private or not, that the given class declares itself; fields inherited
	 * from a superclass are not found.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
