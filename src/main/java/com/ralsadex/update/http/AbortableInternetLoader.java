/*
 * Contract for a blocking load that another caller may cancel midway.
 */
package com.ralsadex.update.http;

/**
 * 可被中断的同步http请求接口
 * 
 */
public interface AbortableInternetLoader {
    boolean load();

    void cancel();
}
