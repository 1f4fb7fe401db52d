package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK's BaseResponse (com.sina.weibo.sdk.api.share): Weibo's answer
 * to a share request, errCode 0 for done, 1 for cancelled and 2 for failed.
 */
public class BaseResponse {

    public int errCode;
    public String errMsg;
}
