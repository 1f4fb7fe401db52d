package com.ralsadex.update.http;

import java.util.Map;

/**
 * 主题异步调用的事件对象
 *
 */
public class TopicDataEvent extends AsyncDataEvent {
    /**
     * 异步调用返回的对象
     */
    public Map<String, Object> objects;
}
