package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK's IWeiboHandler (com.sina.weibo.sdk.api.share): where Weibo's
 * answer to a share request is delivered.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
