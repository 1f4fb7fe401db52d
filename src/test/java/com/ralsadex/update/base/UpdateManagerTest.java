/*
 * Runs the update module's check, confirm and download flows against TestBackend's server, whose
 * held version decides what a check finds. setUp clears the UpdateManager and ServiceContext
 * singletons and NetworkHelper's stored context by reflection, so each test builds them against
 * its own application. The update work runs on its own thread and posts to the main looper, so the
 * tests poll with waitFor, which idles the looper between checks. The download test instead runs
 * the looper one task at a time, to catch each notification text before it is replaced.
 */
package com.ralsadex.update.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.stub.server.StubServer;
import com.ralsadex.update.MainActivity;
import com.ralsadex.update.R;
import com.ralsadex.update.UpdateService;
import com.ralsadex.update.dialog.CustomAlertDialog;
import com.ralsadex.update.dialog.DefaultNewestDialog;
import com.ralsadex.update.utils.ServiceContext;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The update jobs against the stand-in version host: check, confirm, download, tips. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		// The singletons outlive a test's application; a new one is built per test.
		setStatic(UpdateManager.class, "instance", null);
		setStatic(ServiceContext.class, "_instance", null);
		// NetworkHelper's shared instance is kept, and only its private mContext is cleared.
		Field ctx = NetworkHelper.class.getDeclaredField("mContext");
		ctx.setAccessible(true);
		ctx.set(NetworkHelper.sharedHelper(), null);
	}

	@After
	public void tearDown() {
		// UpdateManager.init turns logging on for the whole process
		NLog.setDebug(false, 2);
	}

	@Test
	public void autoCheckFindsNewerVersionThenConfirmDownloadsWithProgressAndInstalls() throws Exception {
		server.state().setHeldVersion(2, "2.0", false);
		// An active, connected Wi-Fi network is set before the activity starts, so the automatic
		// check sees the device on Wi-Fi.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// Starting MainActivity is all that triggers the check; the confirm dialog is the sign
		// that it found version 2.
		Robolectric.buildActivity(MainActivity.class).setup();
		CustomAlertDialog confirm = waitForDialog(CustomAlertDialog.class);
		// the ask tip comes from the version host's tip texts (web language is on for this entry)
		assertEquals(server.state().updateTips.get("en_us").get("update_ask_tip"), text(confirm, R.id.dialog_content_message));
		// dialog_button2 is the button that agrees to download in both download tests.
		confirm.findViewById(R.id.dialog_button2).performClick();

		// download events reach the notifier on the main looper: run it task by task
		List<String> seen = new ArrayList<String>();
		boolean progressBar = false;
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Thirty seconds of wall time bound the loop, which ends early once the finished text has
		// been seen.
		long end = System.currentTimeMillis() + 30000;
		while (!seen.contains(app.getString(R.string.downloaded_finish)) && System.currentTimeMillis() < end) {
			// An idle looper means no event has arrived yet, so the loop sleeps briefly instead of
			// spinning.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
				continue;
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			// Notification 1001 is replaced in place, so only a text not seen before is recorded,
			// and repeated updates with the same text are skipped.
			Notification n = shadowOf(nm).getNotification(1001);
			if (n != null && !seen.contains(shadowOf(n).getContentText().toString())) {
				seen.add(shadowOf(n).getContentText().toString());
				// Any recorded notification with a progress maximum of 100 proves a progress bar
				// was shown.
				progressBar |= n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100;
			}
		}
		assertEquals(app.getString(R.string.notification_downloading) + "(0%)", seen.get(0));
		assertTrue(progressBar);
		assertEquals(app.getString(R.string.downloaded_finish), seen.get(seen.size() - 1));

		// The install step starts an activity with the APK MIME type, and its data path is the
		// downloaded file.
		Intent install = waitForStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must match, byte for byte, the APK the server serves for version 2.
		try (InputStream in = new URL("http://" + server.address() + "/apk/com.ralsadex.recipe-2.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void manualCheckWithNothingNewerShowsNoUpdatesTip() {
		server.state().setHeldVersion(0, null, false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The manual check must return 0, and its outcome appears later as the no-updates dialog.
		assertEquals(0, UpdateManager.getInstance(activity).startUpgrade(activity, UpdateManager.ACTION_MANUAL));
		DefaultNewestDialog tip = waitForDialog(DefaultNewestDialog.class);
		assertEquals(app.getString(R.string.update_no_updates), text(tip, R.id.dialog_title_text));
		assertEquals(app.getString(R.string.update_no_updates_tip), text(tip, R.id.tv_message));
	}

	@Test
	public void failedDownloadPostsFailNotificationWhoseTapResumes() throws Exception {
		server.state().setHeldVersion(3, "3.0", false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateManager.getInstance(activity).startUpgrade(activity, UpdateManager.ACTION_MANUAL);
		CustomAlertDialog confirm = waitForDialog(CustomAlertDialog.class);
		// the version is withdrawn before the user agrees: its APK is no longer served
		server.state().setHeldVersion(0, null, false);
		confirm.findViewById(R.id.dialog_button2).performClick();

		NotificationManager nm = app.getSystemService(NotificationManager.class);
		String fail = app.getString(R.string.update_download_fail);
		waitFor(() -> shadowOf(nm).getNotification(1001) != null
				&& fail.equals(shadowOf(shadowOf(nm).getNotification(1001)).getContentText().toString()));

		// Sending the notification's content intent must start UpdateService with the resume
		// action; idling the looper lets the start be recorded first.
		shadowOf(nm).getNotification(1001).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent resume = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), resume.getComponent().getClassName());
		assertEquals(UpdateService.RESUME_DOWNLOAD_INTENT, resume.getAction());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T waitForDialog(Class<T> type) {
		// Both the type and isShowing are checked, because the latest dialog may be an earlier one
		// or one built but not yet shown.
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return (T) ShadowDialog.getLatestDialog();
	}

	private Intent waitForStartedActivity() {
		Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the first non-null start, since each call
		// removes the intent it returns.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Runs the main looper until the condition holds (the update work runs on its own thread). */
	private static void waitFor(BooleanSupplier condition) {
		// The deadline is checked before each idle, so a condition that never holds fails with
		// "timed out" after about 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// waitFor declares no checked exception, so an interrupt becomes an
				// AssertionError.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Writes a static field by name, even a private one; an unknown name throws
	 * NoSuchFieldException.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
