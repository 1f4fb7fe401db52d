/*
 * Fetches the localized prompt texts used by the update flow from the language endpoint with a GET
 * request, sending the device locale as a lowercased "language" parameter. parse reads three text
 * fields from the reply into mVersionTipInfo. onSuccess, onCancel and onError each wrap the
 * outcome in a new VersionTipResult and pass it to notifyEvent. onSuccess sends whatever parse
 * last stored, so the result carries texts only after parse has run.
 */
package com.ralsadex.update.base.impl;

import android.content.Context;

import com.ralsadex.update.base.VersionTipInfo;
import com.ralsadex.update.base.VersionTipResult;
import com.ralsadex.update.http.SyncProvider;
import com.ralsadex.update.utils.UrlConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UCTextTipProvider extends SyncProvider<VersionTipResult> {
    private static final String TAG = "UCUpdateProvider";
    Context mContext;
    VersionTipInfo mVersionTipInfo;
    int mCurrentVersion;

    public UCTextTipProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getURL() {
        return UrlConfig.getApkLanguageURL();
    }

    @Override
    public boolean supportPost() {
        return false;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String >();
        String language = mContext.getResources().getConfiguration().locale.toString();

        // Locale.toString gives a value such as "en_US", which is sent as "en_us"; lowercasing
        // uses the default locale's case rules.
        map.put("language",language.toLowerCase(Locale.getDefault()));

        return map;
    }

    @Override
    public void onSuccess() {
        VersionTipResult result = new VersionTipResult();
        result.status = 0;
        result.mVersionTipInfo = mVersionTipInfo;
        notifyEvent(result);
    }

    @Override
    public void onCancel() {
        VersionTipResult result = new VersionTipResult();
        // Cancellation is reported with status -5, the same code UCUpdateProvider uses, so
        // listeners can treat both alike.
        result.status = -5;
        notifyEvent(result);
    }

    @Override
    public void onError(int status) {
        VersionTipResult result = new VersionTipResult();
        result.status = status;
        notifyEvent(result);
    }

    @Override
    public int parse(JSONObject jsonObject) {
        // Always reports success (0), even when none of the expected keys are present.
        mVersionTipInfo = parseVersionInfo(jsonObject);
        return 0;
    }

    VersionTipInfo parseVersionInfo(JSONObject jsonObject) {
        VersionTipInfo versionInfo = new VersionTipInfo();
        // optString returns an empty string for a missing key, so each field is non-null but may
        // be empty.
        String update_no_need = jsonObject.optString("update_no_need");
        String update_ask_tip = jsonObject.optString("update_ask_tip");
        String update_notification_tips= jsonObject.optString("update_notification_tips");
        versionInfo.update_no_need = update_no_need;
        versionInfo.update_ask_tip = update_ask_tip;
        versionInfo.update_notification_tips = update_notification_tips;
        return versionInfo;
    }
}
