/*
 * Drives PushService end to end under Robolectric against StubServer's PushApi. PushManager queues
 * a start of the service, runStartedServices hands each queued intent to one service instance, and
 * the tests then drain the main looper until the server shows the channel bound and logged in. The
 * state shared between steps is the app's pushUserId preference ('-1' while unbound), PushStore's
 * channel id and PushApi's records. tearDown reaches the push singletons by reflection to
 * disconnect the client and stop their threads, so none keeps running into the next test.
 */
package com.ralsadex.push.android.service;

import static com.ralsadex.recipe.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralsadex.base.utils.SharedPreferenceUtil;
import com.ralsadex.push.android.client.PushManager;
import com.ralsadex.push.android.service.dispatch.ConnectionManager;
import com.ralsadex.push.android.service.network.XmppClientStack;
import com.ralsadex.push.android.service.util.IntentUtils;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.guide.AppStart;
import com.ralsadex.stub.server.PushApi;
import com.ralsadex.stub.server.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The push service against the stand-in: a bind started as AppStart starts it, a signed-in start's
 * binds on one channel, a push over XMPP shown by the app's receiver, a dropped link reconnected,
 * a refused bind, and an unbind.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Used by every bind, push and report check here; loggedIn also matches it inside the
     * activation text.
     */
    private static final String APP_ID = "YOUR_PUSH_APP_ID";

    private StubServer server;
    private PushApi push;
    private Application app;
    private PushService service;
    private int startId;

    @Before
    public void setUp() {
        server = TestBackend.server();
        push = PushApi.of(server);
        app = RuntimeEnvironment.getApplication();
        // Granted before any bind runs, so code that needs READ_PHONE_STATE is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        // Private static singletons read by reflection; each is null when this test never created
        // it.
        ConnectionManager manager = (ConnectionManager) staticField(ConnectionManager.class, "instance");
        if (manager != null) {
            Object handler = field(manager, "processor");
            ((XmppClientStack) field(handler, "xmppClient")).disconnect(null, null);
            manager.stop();
        }
        ReconnectionEngine engine = (ReconnectionEngine) staticField(ReconnectionEngine.class, "instance");
        if (engine != null) {
            engine.stop();
        }
        // The server outlives the test, so a refusal left on would break the next test's binds.
        push.refuseBinds(false);
        // The AccountManager singleton outlives the test; initDate runs on it here as
        // TestApplication does at start.
        AccountManager.getInstance().initDate();
    }

    @Test
    public void bindAsAppStartStoresAndSubmitsThePushUserId() throws Exception {
        AccountEntity alice = new AccountEntity();
        alice.account = "alice";
        alice.ssoToken = server.issueToken("alice");
        // Signed in by setting the account directly, with a token the server issued, so the bind
        // can submit the push id for alice.
        AccountManager.getInstance().setDate(alice);

        bindAsAppStart();
        // The bind finishes on other threads; pushUserId stays '-1' until the service stores the
        // id the server bound.
        waitFor(() -> !"-1".equals(pushUserId()));
        String channel = PushStore.getChannelId(app);
        assertEquals(push.boundUser(APP_ID, channel), pushUserId());
        // The app's HTTP thread writes the server state, so it is read under the state's own lock.
        waitFor(() -> {
            synchronized (server.state()) {
                return pushUserId().equals(server.state().user("alice").pushId);
            }
        });
        waitFor(this::loggedIn);
        assertTrue(push.online(channel));
    }

    @Test
    public void aPushRightAfterASignedInStartArrivesLive() throws Exception {
        MainTabActivity before = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TestBackend.signIn(before, "alice");
        Robolectric.buildActivity(AppStart.class).setup();
        // Moves the main looper's clock 2 s so that work AppStart posts with a delay runs before
        // the services are drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // the binds of the sign-in and of goHome, run at once
        runStartedServices();
        // Both binds must end on the single pushUserId the server has bound to this channel.
        waitFor(() -> loggedIn() && pushUserId().equals(push.boundUser(APP_ID, PushStore.getChannelId(app))));

        // push returns the number of live deliveries: 1 here, while the dropped-link test expects
        // 0.
        assertEquals(1, push.push(APP_ID, pushUserId(), "Dinner at eight"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("Dinner at eight", shadowOf(nm).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPushOverXmppIsShownAndReported() throws Exception {
        bindAsAppStart();
        waitFor(this::loggedIn);

        // Read before pushing, so the receipt report can be counted as exactly one more.
        int reported = push.reported(APP_ID);
        assertEquals(1, push.push(APP_ID, pushUserId(), "Dinner at eight"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Dinner at eight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor(() -> push.reported(APP_ID) == reported + 1);
    }

    @Test
    public void aDroppedLinkIsReconnectedAndThePushMissedMeanwhileIsFetched() throws Exception {
        bindAsAppStart();
        waitFor(this::loggedIn);
        String channel = PushStore.getChannelId(app);
        // Counted so that a reconnect shows as a new activation.
        int sessions = push.activations().size();
        push.dropSession(channel);
        // With the session dropped the push has no live receiver. It returns 0, and the client
        // must fetch the message after reconnecting.
        assertEquals(0, push.push(APP_ID, pushUserId(), "Soup is on"));

        // the reconnection engine tries every 10 s on the clock, fetching and connecting again;
        // the clock moves on once a second here, so that a try has time to log in
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An array so the lambda can keep a counter across waitFor rounds.
        int[] ticks = {0};
        waitFor(() -> {
            // waitFor sleeps 10 ms each round, so every 100th round (about once a second) moves
            // the clock 10 s, which is one reconnection try.
            if (ticks[0]++ % 100 == 0) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            }
            return shadowOf(nm).getAllNotifications().size() == 1
                    && push.activations().size() > sessions && push.online(channel);
        });
        assertEquals("Soup is on", shadowOf(nm).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aRefusedBindIsReportedAndTheNextSubmitBindsAgain() throws Exception {
        push.refuseBinds(true);
        bindAsAppStart();
        // The service broadcasts from other threads, so the shadow's list is read under its own
        // lock.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        waitFor(() -> {
            synchronized (sent) {
                return sent.stream().anyMatch(i -> i.getIntExtra("push_result_type", -1) == PushBroadcaster.TYPE_ERROR);
            }
        });
        // A refused bind stores no id.
        assertEquals("-1", pushUserId());

        push.refuseBinds(false);
        // pushIdSubmit queues another start of the service, which only runs when
        // runStartedServices drains it.
        AccountManager.getInstance().pushIdSubmit();
        runStartedServices();
        waitFor(() -> !"-1".equals(pushUserId()));
        assertEquals(push.boundUser(APP_ID, PushStore.getChannelId(app)), pushUserId());
        // the login follows; ending before it would stop the client in the middle of connecting
        waitFor(this::loggedIn);
    }

    @Test
    public void anUnbindLeavesTheUserUnbound() throws Exception {
        bindAsAppStart();
        waitFor(() -> loggedIn() && !"-1".equals(pushUserId()));
        String channel = PushStore.getChannelId(app);
        // The same action PushManager uses, with method 'unbind'; toExplicit points it at the
        // app's own service.
        Intent unbind = new Intent("com.ralsadex.push.android.service.action.PUSH_SERVICE").setPackage(app.getPackageName())
                .putExtra("method", "unbind").putExtra("appId", APP_ID).putExtra("appKey", "YOUR_PUSH_APP_KEY")
                .putExtra("userId", pushUserId());
        app.startService(IntentUtils.toExplicit(app, unbind));
        runStartedServices();
        waitFor(() -> "-1".equals(pushUserId()));
        assertNull(push.boundUser(APP_ID, channel));
        // the receiver took the unbind for no new id: nothing binds again
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** PushManager.bind as AppStart.goHome calls it, then the service the app started. */
    private void bindAsAppStart() {
        PushManager.getInstance(app).bind(APP_ID, "YOUR_PUSH_APP_KEY",
                SharedPreferenceUtil.readString2(app, "pushUserId"));
        runStartedServices();
    }

    /**
     * Drains every queued start into one service, created from the first intent. startId rises
     * with each start, so each call gets a new id. Starts queued while a command runs are picked
     * up by the same loop.
     */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PushService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** The client names its active apps once logged in and listening for messages. */
    private boolean loggedIn() {
        String channel = PushStore.getChannelId(app);
        // An empty channel means no bind yet. The activation must match the client's text exactly,
        // quotes and all.
        return !channel.isEmpty() && push.activations().contains(
                channel + " {'event':'0','active':'100','appId':'" + APP_ID + "'}");
    }

    private String pushUserId() {
        return SharedPreferenceUtil.readString2(app, "pushUserId");
    }

    /**
     * Reads a private static field; it returns null when the singleton was never built.
     */
    private static Object staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Looks only on the object's runtime class, so the field must be declared there and not in a
     * superclass.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
