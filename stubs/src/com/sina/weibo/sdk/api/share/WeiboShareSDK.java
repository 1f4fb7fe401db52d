package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Weibo share SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share). The API it
 * makes reports Weibo as installed at the level the app asks for, and takes every request the app
 * sends, keeping it in SENT (oldest first) so that a test can read what would have been shared.
 * Weibo answers by starting the sharing screen again with the result in the intent extras
 * RESP_ERRCODE and RESP_ERRMSG; handleWeiboResponse reads them from there.
 */
public class WeiboShareSDK {

    /** The API level reported: the multi-message level the app checks for. */
    static final int SUPPORT_API = 10351;

    public static final String RESP_ERRCODE = "_weibo_resp_errcode";
    public static final String RESP_ERRMSG = "_weibo_resp_errstr";

    /** Requests taken from sendRequest, oldest first. */
    public static final List<SendMultiMessageToWeiboRequest> SENT =
            Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(appKey);
    }

    private static final class Api implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        Api(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            // Always true in this stub; the Weibo SDK checks whether the Weibo app is really
            // installed on the device.
            return true;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return getWeiboAppSupportAPI() >= SUPPORT_API;
        }

        @Override
        public boolean registerApp() {
            registered = appKey != null;
            return registered;
        }

        @Override
        public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
            // A request needs a registered app and a message, as Weibo itself would.
            if (!registered || request == null || request.multiMessage == null) {
                return false;
            }
            // Only recorded here; the Weibo SDK would hand the request to the Weibo app to share
            // it.
            SENT.add(request);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(RESP_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(RESP_ERRCODE, 0);
            response.errMsg = intent.getStringExtra(RESP_ERRMSG);
            handler.onResponse(response);
            return true;
        }
    }
}
