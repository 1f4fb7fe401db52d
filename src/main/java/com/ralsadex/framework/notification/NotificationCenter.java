/*
 * Routes events to subscribers held in two maps, one keyed by event class and one by topic name.
 * subscriber and unsubscribe edit per-key copy-on-write lists under the instance lock. publish
 * wraps delivery in a Runnable that looks up the list when it runs, then calls each subscriber in
 * order.
 */
package com.ralsadex.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件中心。Events are dispatched by their exact class, topics by name. Subscribers are called on
 * the main thread: at once when publishing there, otherwise posted to the main looper. They may
 * unsubscribe inside onEvent.
 */
public class NotificationCenter {

    private static final NotificationCenter sDefaultCenter = new NotificationCenter();

    private final Map<Class<?>, List<Subscriber<?>>> mSubscribers = new ConcurrentHashMap<Class<?>, List<Subscriber<?>>>();
    private final Map<String, List<TopicSubscriber>> mTopicSubscribers = new ConcurrentHashMap<String, List<TopicSubscriber>>();
    /**
     * Bound to the main looper, so posts from any thread run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter defaultCenter() {
        return sDefaultCenter;
    }

    /**
     * The lock makes the get-then-put atomic, so two threads subscribing to a new type share one
     * list; duplicates are dropped using equals.
     */
    public synchronized <T> void subscriber(Class<T> type, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = mSubscribers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<Subscriber<?>>();
            mSubscribers.put(type, list);
        }
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    /**
     * Emptied lists stay in the map; publishing to them simply calls nobody.
     */
    public synchronized <T> void unsubscribe(Class<T> type, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = mSubscribers.get(type);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public synchronized void subscriber(String topic, TopicSubscriber subscriber) {
        List<TopicSubscriber> list = mTopicSubscribers.get(topic);
        if (list == null) {
            list = new CopyOnWriteArrayList<TopicSubscriber>();
            mTopicSubscribers.put(topic, list);
        }
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void unsubscribe(String topic, TopicSubscriber subscriber) {
        List<TopicSubscriber> list = mTopicSubscribers.get(topic);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void publish(final Object event) {
        runOnMain(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // The lookup uses the event's exact runtime class, so subscribers of a superclass
                // or interface are not called, and a null event throws here.
                List<Subscriber<?>> list = mSubscribers.get(event.getClass());
                if (list == null) {
                    return;
                }
                // CopyOnWriteArrayList iterates a snapshot, so a subscriber removed meanwhile
                // still gets this event, and removing itself does not disturb the loop.
                for (Subscriber<?> s : list) {
                    ((Subscriber<Object>) s).onEvent(event);
                }
            }
        });
    }

    public void publish(final String topic, final Object data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The list is read when the Runnable runs. After a post from a background thread,
                // a subscriber added before the main thread reaches it still receives the event.
                List<TopicSubscriber> list = mTopicSubscribers.get(topic);
                if (list == null) {
                    return;
                }
                for (TopicSubscriber s : list) {
                    s.onEvent(topic, data);
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        // Publishing on the main thread delivers before publish returns; from any other thread,
        // publish returns at once and delivery waits for the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
