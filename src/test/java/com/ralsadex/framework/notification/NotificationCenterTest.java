/*
 * Tests that NotificationCenter delivers events published on a worker thread to subscribers on the
 * main looper, by class for typed events and by name for topics. onWorker publishes on its own
 * thread and checks that nothing ran there. It then drains the main looper so the posted
 * deliveries run, and record tags each call with the thread it ran on. The center is the
 * process-wide default, so each test unsubscribes what it added.
 */
package com.ralsadex.framework.notification;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsadex.recipe.event.MyUpdateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    /**
     * The shared default center; a subscriber left here would also receive later tests' events.
     */
    private final NotificationCenter center = NotificationCenter.defaultCenter();
    private final List<String> calls = new ArrayList<String>();

    private void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
        // Deliveries are posted rather than run on the publishing thread, so nothing is recorded
        // until the main looper runs.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void record(String what) {
        calls.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
    }

    @Test
    public void workerEventsReachSubscribersOnMainAndOneMayLeaveInOnEvent() throws Exception {
        Subscriber<MyUpdateEvent> once = new Subscriber<MyUpdateEvent>() {
            @Override
            public void onEvent(MyUpdateEvent event) {
                record("once");
                // Leaving from inside onEvent must not disturb delivery to the other subscriber of
                // the same class.
                center.unsubscribe(MyUpdateEvent.class, this);
            }
        };
        Subscriber<MyUpdateEvent> always = new Subscriber<MyUpdateEvent>() {
            @Override
            public void onEvent(MyUpdateEvent event) {
                record("always" + event.updateType);
            }
        };
        center.subscriber(MyUpdateEvent.class, once);
        center.subscriber(MyUpdateEvent.class, always);
        onWorker(new Runnable() {
            @Override
            public void run() {
                MyUpdateEvent event = new MyUpdateEvent();
                event.updateType = MyUpdateEvent.LOGIN_SUCCESS;
                // The same event is published twice: 'once' sees only the first and 'always' sees
                // both. The plain Object has no subscribers and adds nothing.
                center.publish(event);
                center.publish(event);
                center.publish(new Object());
            }
        });
        center.unsubscribe(MyUpdateEvent.class, always);
        assertEquals(asList("once@main", "always3@main", "always3@main"), calls);
    }

    @Test
    public void topicsReachOnlyTheirSubscribers() throws Exception {
        TopicSubscriber refresh = new TopicSubscriber() {
            @Override
            public void onEvent(String topic, Object data) {
                record(topic + ":" + data);
            }
        };
        center.subscriber("REFRESH_PAGE", refresh);
        onWorker(new Runnable() {
            @Override
            public void run() {
                // A null payload is still delivered and prints as 'null'; 'OTHER' has no
                // subscriber.
                center.publish("REFRESH_PAGE", null);
                center.publish("OTHER", "x");
            }
        });
        center.unsubscribe("REFRESH_PAGE", refresh);
        center.publish("REFRESH_PAGE", "gone");
        assertEquals(asList("REFRESH_PAGE:null@main"), calls);
    }
}
