/*
 * A one-method listener that receives every event together with the topic string it was published
 * under.
 */
package com.ralsadex.framework.notification;

/**
 * 主题订阅者，事件在主线程回调
 */
public interface TopicSubscriber {

    public void onEvent(String topic, Object data);

}
