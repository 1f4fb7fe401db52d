package com.ralsadex.framework.network.http;

/**
 * 接收 HttpClient 取到的内容.
 */
public interface ContentHandler {

    /**
     * 开始接收前调用.
     *
     * @param curpos 本次内容在整个资源中的起始位置
     * @param total  整个资源的长度
     * @return false 中止下载
     */
    boolean prepare(long curpos, long total);

    /**
     * 每收到一段数据调用一次.
     *
     * @return false 中止下载
     */
    boolean handle(byte[] datas, int start, int length);

    /**
     * 结束时调用一次.
     *
     * @param cause  fetchInternetResource 的返回值
     * @param length 本次收到的字节数
     */
    void complete(int cause, int length);
}
