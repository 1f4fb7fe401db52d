package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo share SDK's SendMultiMessageToWeiboRequest (com.sina.weibo.sdk.api.share):
 * the request the app fills and hands to IWeiboShareAPI.sendRequest.
 */
public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public WeiboMultiMessage multiMessage;
}
