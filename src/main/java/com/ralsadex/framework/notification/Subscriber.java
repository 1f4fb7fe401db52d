/*
 * A one-method listener that receives each published event of type T.
 */
package com.ralsadex.framework.notification;

/**
 * 事件订阅者，事件在主线程回调
 */
public interface Subscriber<T> {

    public void onEvent(T event);

}
