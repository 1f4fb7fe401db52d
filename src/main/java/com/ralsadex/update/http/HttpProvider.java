/*
 * Describes one request: its URL, its parameters, whether POST is used, and the callbacks that
 * receive error, success and cancel outcomes.
 */
package com.ralsadex.update.http;

import java.util.Map;

public interface HttpProvider {
    /**
     * 获得http访问的URL.结尾不要带?号--?号在参数中带上.
     */
    String getURL();

    /**
     * 获得参数.
     */
    Map<String, String> getParams();

    /**
     * 获取是否支持post方式访问索引文件.
     */
    boolean supportPost();

    /**
     * http访问失败
     * 
     * @param err
     */
    void onError(int err);

    /**
     * http访问成功.
     */
    void onSuccess();
    
    /**
     * 取消
     */
    void onCancel();
}
