package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat share SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg): the request
 * the app fills and hands to IWXAPI.sendReq.
 */
public final class SendMessageToWX {

    public static class Req {
        /** Share to a single chat. */
        public static final int WXSceneSession = 0;
        /** Share to the moments timeline. */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene = WXSceneSession;
    }
}
