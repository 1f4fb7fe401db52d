/*
 * Passes one result between threads on the object's monitor; waitForResult takes the stored result
 * and resets both fields for the next round.
 */
package com.ralsadex.update.http;

/**
 * 同步方式取结果的 JsonProvider: 子类在回调中调用 notifyEvent, 调用者用 waitForResult 等待结果.
 */
public abstract class SyncProvider<T extends AsyncDataEvent> implements JsonProvider {

    private T mResult;

    private boolean mNotified;

    protected synchronized void notifyEvent(T event) {
        mResult = event;
        mNotified = true;
        notifyAll();
    }

    /**
     * 阻塞到 notifyEvent 被调用; 已经调用过则立即返回.
     */
    public synchronized T waitForResult() {
        while (!mNotified) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and returns null when no event has arrived.
                break;
            }
        }
        T result = mResult;
        mResult = null;
        mNotified = false;
        return result;
    }
}
