/*
 * Plays videos from the app's screens with media information registered on the library's shadows,
 * so the players can read each stream's length. The video tab's row opens
 * VideoViewPlayingActivity, and the test checks time, pause and seeking against the main looper's
 * clock. A discovery row's headline opens VideoPlayerActivity on wifi; its surface callbacks are
 * called by hand, and a collect tap is checked on the test server. An unknown id, and a stream
 * whose media is not registered, each close the player with a toast.
 */
package com.ralsadex.recipe.ui.activities.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.ui.Screens;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.fragments.DiscoveryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayingTest {

	/** The stand-in player reads the media's length and size from its URL, as served by the stand-in. */
	private static void registerMedia(String videoId, int durationMs) {
		// Registers the length and a 640 by 360 size under the URL the server gives for the video,
		// which is where the player reads them.
		String url = TestBackend.server().state().video(videoId).sourceUrl;
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
	}

	@Test
	public void videoTabRowPlaysPausesAndSeeks() {
		// 95000 ms becomes a total of 95 seconds, shown as "01:35".
		registerMedia("301", 95000);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.main_tab_video).performClick();
		ListView list = (ListView) main.findViewById(R.id.gv_videos);
		TestBackend.waitFor(() -> list.getChildCount() > 1);
		// off wifi the row asks first; "sure" plays
		Screens.pause();
		// Off wifi the row asks first, and tapping the popup's confirm button starts the player.
		list.getChildAt(1).findViewById(R.id.line_one).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_sure).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("301", intent.getStringExtra("video_id"));

		VideoViewPlayingActivity player = Robolectric.buildActivity(VideoViewPlayingActivity.class, intent).setup().get();
		View progress = player.findViewById(R.id.progressbar);
		// The progress view disappears once the stream has loaded and its length is known.
		TestBackend.waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(95, player.playerInfo.totalPlayTime);
		SeekBar bar = (SeekBar) player.findViewById(R.id.video_bar_seek_bar);
		TextView time = (TextView) player.findViewById(R.id.video_bar_currentTimeTextView);
		TextView total = (TextView) player.findViewById(R.id.video_bar_totalTimeTextView);
		// commands reach the player on its own thread; the buttons and the bar change at once
		BVideoView video = (BVideoView) ((ViewGroup) player.findViewById(R.id.view_holder)).getChildAt(0);

		// Nineteen seconds on the looper clock move the shown time to "00:19".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		TestBackend.waitFor(() -> "00:19".equals(time.getText().toString()));
		assertEquals("01:35", total.getText().toString());
		// The bar runs from 0 to 1000 across the length, so 19 * 1000 / 95 = 200.
		assertEquals(19 * 1000 / 95, bar.getProgress());

		// pause: the time stands still
		player.findViewById(R.id.video_player_barPlayButton).performClick();
		TestBackend.waitFor(() -> player.findViewById(R.id.video_player_centerPlayButton).getVisibility() == View.VISIBLE
				&& !video.isPlaying());
		// Ten more seconds pass while paused, yet the time still reads "00:19".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestBackend.waitFor(() -> "00:19".equals(time.getText().toString()));

		// dragging the bar to the middle seeks there and plays on
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// 500 of 1000 is the middle of 95 seconds, 47.5 s, so playing resumes between 47 and 50.
		bar.setProgress(500);
		drag.onStopTrackingTouch(bar);
		TestBackend.waitFor(() -> video.isPlaying() && video.getCurrentPosition() >= 47);
		int at = video.getCurrentPosition();
		assertTrue(at <= 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three more seconds move the shown time at least three seconds past the seek point, and
		// the bar past 500.
		TestBackend.waitFor(() -> seconds(time) >= at + 3);
		assertTrue(bar.getProgress() > 500);
	}

	@Test
	public void discoveryHeadlineOpensPlayerAndCollectIsStored() {
		// VideoPlayerActivity plays only on wifi
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is a connected wifi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String url = TestBackend.server().state().video("304").sourceUrl;
		// Length 95000 ms and no preparation delay for the stream's data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 0));
		MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commit();
		// Running the pending transaction at once attaches the fragment, so its list can be found
		// right after.
		host.getSupportFragmentManager().executePendingTransactions();
		ViewGroup list = (ViewGroup) host.findViewById(R.id.discovery_list);
		TestBackend.waitFor(() -> list.getChildCount() > 1);
		View cakeRow = null;
		// The last row whose description reads "A two minute cake" is kept as the row to tap.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView d = (TextView) list.getChildAt(i).findViewById(R.id.recipe_description);
			if (d != null && "A two minute cake".equals(d.getText().toString())) {
				cakeRow = list.getChildAt(i);
			}
		}
		cakeRow.findViewById(R.id.headLine).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// the fragment's player opens once its surface exists, and shows the length as the bar counts it
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.video_player_videoView);
		// Each callback registered on the view's holder is given surfaceCreated by hand, which
		// lets the player open.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		TextView total = (TextView) player.findViewById(R.id.video_bar_totalTimeTextView);
		TestBackend.waitFor(() -> "01:35".equals(total.getText().toString()));

		TestBackend.signIn(player, "alice");
		player.findViewById(R.id.collection_btn).performClick();
		// Signing in on the player, then tapping collect, is checked on the server for alice and
		// video 304.
		TestBackend.waitFor(() -> TestBackend.server().state().collected("alice", 2, "304"));
	}

	@Test
	public void unknownVideoShowsTipAndCloses() {
		// An id the server has no video for closes the player with the network tip.
		playerClosesWithTip("999", R.string.tip_net_unavailable);
	}

	@Test
	public void aStreamThatDoesNotLoadShowsTipAndCloses() {
		// 302's media is not registered, so the player cannot read its length and reports an error.
		playerClosesWithTip("302", R.string.video_play_error);
	}

	/** Opens the player on the video and waits until it closes, having shown the tip. */
	private static void playerClosesWithTip(String videoId, int tip) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayingActivity.class).putExtra("video_id", videoId);
		VideoViewPlayingActivity player = Robolectric.buildActivity(VideoViewPlayingActivity.class, intent).setup().get();
		// Waits until the player is finishing, then compares the last toast with the expected tip.
		TestBackend.waitFor(player::isFinishing);
		assertEquals(player.getString(tip), ShadowToast.getTextOfLatestToast());
	}

	private static int seconds(TextView time) {
		String[] mmss = time.getText().toString().split(":");
		// Converts "mm:ss" to seconds; for example, "01:35" gives 1 * 60 + 35 = 95.
		return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
	}
}
