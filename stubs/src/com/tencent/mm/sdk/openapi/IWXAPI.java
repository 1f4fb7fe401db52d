package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat share SDK's IWXAPI (com.tencent.mm.sdk.openapi). No registry serves that
 * SDK. The members are the ones the app calls; WXAPIFactory makes the working instance.
 */
public interface IWXAPI {

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
