package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat share SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). The API it makes
 * reports WeChat as installed at the level the app asks for, and takes every request the app
 * sends, keeping it in SENT (oldest first) so that a test can read what would have been shared.
 */
public class WXAPIFactory {

    /** The API level reported: the timeline share level the app checks for. */
    static final int SUPPORT_API = 0x21020001;

    /** Requests taken from sendReq, oldest first. */
    public static final List<SendMessageToWX.Req> SENT =
            Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(appId);
    }

    private static final class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here, unlike the WeChat SDK, which checks that WeChat is installed.
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            // A request needs a registered app and a message, as WeChat itself would.
            if (appId == null || req == null || req.message == null) {
                return false;
            }
            // Only recorded; the WeChat SDK would open WeChat to share it.
            SENT.add(req);
            return true;
        }
    }
}
