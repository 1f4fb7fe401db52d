/*
 * Plain result holder for async calls: a status code plus a hash string.
 */
package com.ralsadex.update.http;

public class AsyncDataEvent {

    /**
     * http消息错误码
     */
    public int   status;

    /**
     * 获取到的服务器上最新的文件的hash值
     */
    public String     md5Hash;
}
