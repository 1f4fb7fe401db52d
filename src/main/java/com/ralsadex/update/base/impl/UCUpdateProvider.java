/*
 * Asks the update server whether a newer build of the running app exists, and turns the reply into
 * a NewVersionInfo. getParams sends a GET query describing the app, device, network and account,
 * and records the installed versionCode in mCurrentVersion. parse later compares the offered build
 * against that value, so getParams must run first or the comparison uses the field's default of 0.
 * parse returns 0 only for a valid, newer build of this same package, otherwise an UpdateError
 * code. The success, cancel and error callbacks wrap that outcome in a CheckVersionResult for
 * notifyEvent.
 */
package com.ralsadex.update.base.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.update.base.CheckVersionResult;
import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.base.UpdateError;
import com.ralsadex.update.http.SyncProvider;
import com.ralsadex.update.utils.ContextUtils;
import com.ralsadex.update.utils.UrlConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UCUpdateProvider extends SyncProvider<CheckVersionResult> {
    private static final String TAG = "UCUpdateProvider";
    Context mContext;
    NewVersionInfo mNewVersionInfo;
    int mCurrentVersion;
    String mAccountName;

    public UCUpdateProvider(Context context, String account) {
        mContext = context;
        mAccountName = account;
    }

    @Override
    public String getURL() {
        return UrlConfig.getUpdateVersionURL();
    }

    @Override
    public boolean supportPost() {
        return false;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String >();

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        map.put("packageName", mContext.getPackageName());
        // HashMap accepts null values, so a device identifier that comes back null is stored as
        // null rather than dropped.
        map.put("imsi",telephonyManager.getSubscriberId() );
        map.put("imei",telephonyManager.getDeviceId());
        map.put("model", Build.MODEL);
        String language = mContext.getResources().getConfiguration().locale.toString();
        map.put("language",language);
        // Region, channel and scope come from the app's own metadata via ContextUtils, keyed
        // "REGION", "CHANNEL" and "SCOPE".
        map.put("region",ContextUtils.getMetaData(mContext, "REGION"));
        map.put("reqFrom",ContextUtils.getMetaData(mContext, "CHANNEL"));
        map.put("scope",ContextUtils.getMetaData(mContext, "SCOPE"));
        PackageManager packageManager = mContext.getPackageManager();
        // If the package lookup fails, versionName and versionCode are left out of the query and
        // mCurrentVersion keeps its earlier value.
        try {
            PackageInfo packageInfo =packageManager.getPackageInfo(mContext.getPackageName(), 0);
            map.put("versionName",packageInfo.versionName);
            // Kept for parse, which rejects any offered versionCode not above this one.
            mCurrentVersion = packageInfo.versionCode;
            map.put("versionCode",String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {

        }


        // Width and height are joined with '#', for example 1080 by 1920 gives "1080#1920".
        String screenSize = String.format(Locale.getDefault(), "%d#%d", DeviceManager.getDisplayMetricsWith(mContext), DeviceManager.getDisplayMetricsHeight(mContext));
        map.put("screenSize", screenSize);

        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Sends a type name such as "WIFI" or "MOBILE", or an empty string when no network is
        // active, so the key is always present.
        if (networkInfo != null && !TextUtils.isEmpty(networkInfo.getTypeName()))
        {
            map.put("network",  networkInfo.getTypeName());
        }
        else
        {
            map.put("network", "");
        }

        map.put("osVersion",Build.VERSION.RELEASE);

        // userAccount is always sent; a null or empty account becomes "".
        if (!TextUtils.isEmpty(mAccountName))
        {
            map.put("userAccount", mAccountName);
        }
        else
        {
            map.put("userAccount", "");
        }
        return map;
    }

    @Override
    public void onSuccess() {
        CheckVersionResult result = new CheckVersionResult();
        result.status = 0;
        result.newVersionInfo = mNewVersionInfo;
        notifyEvent(result);
    }

    @Override
    public void onCancel() {
        CheckVersionResult result = new CheckVersionResult();
        result.status = -5;
        notifyEvent(result);
    }

    @Override
    public void onError(int status) {
        CheckVersionResult result = new CheckVersionResult();
        result.status = status;
        notifyEvent(result);
    }

    @Override
    public int parse(JSONObject jsonObject) {
        // A missing "code" defaults to -1 and takes the failure branch. For example, code 0 with a
        // valid versionCode of 12 while 11 is installed returns 0; with 12 installed it returns
        // NO_NEED_UPGRADE.
        int status = jsonObject.optInt("code", -1);
        NLog.i(TAG, "status: %s", status);
        if (status == 0)
        {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null)
            {
                NLog.w(TAG, "data is empty");
                return UpdateError.NO_NEW_VERSION;
            }
            NewVersionInfo versionInfo = parseVersionInfo(data);
            // An invalid or mismatched package from parseVersionInfo is reported as
            // NO_NEED_UPGRADE, not NO_NEW_VERSION.
            if (versionInfo == null || versionInfo.versionCode <= mCurrentVersion)
            {
                return UpdateError.NO_NEED_UPGRADE;
            }
            // Only a validated newer version is stored, so onSuccess never hands out a rejected
            // one.
            mNewVersionInfo = versionInfo;
            return 0;

        }
        else
        {
            String msg = jsonObject.optString("msg");

            if (!TextUtils.isEmpty(msg))
            {
                NLog.w(TAG, "msg: %s", msg);
            }
        }
        // Reached for any nonzero code. The server's "msg" is only logged, never returned.
        return UpdateError.NO_NEW_VERSION;
    }

    NewVersionInfo parseVersionInfo(JSONObject jsonObject) {
        String apkName = jsonObject.optString("packageName");
        String apkUrl = jsonObject.optString("downloadUrl");
        String apkDesc = jsonObject.optString("updateDescription");
        String apkSize = jsonObject.optString("sizes");
        String apkVersionName = jsonObject.optString("versionName");

        // optInt yields 0 for a missing or non-numeric value. A missing versionCode therefore
        // fails the check below, and a missing forceUpdate means ask mode.
        int apkVersionCode = jsonObject.optInt("versionCode");
        int forceUpdate= jsonObject.optInt("forceUpdate");
        if (TextUtils.isEmpty(apkName) || apkVersionCode <= 0 || TextUtils.isEmpty(apkUrl))
        {
            NLog.w(TAG, "apkName or version or url is invalid");
            return null;
        }

        // The offered package name must equal the running app's exactly, so an update for another
        // app is ignored.
        if (!apkName.equals(mContext.getPackageName()))
        {
            NLog.w(TAG, "apkName(%s) not match the current app", apkName);
            return null;
        }
        NewVersionInfo versionInfo = new NewVersionInfo();
        versionInfo.downloadUrl = apkUrl;
        versionInfo.packageName = apkName;
        versionInfo.versionCode = apkVersionCode;
        versionInfo.sizeInByte = apkSize;
        versionInfo.versionName = apkVersionName;
        versionInfo.description = apkDesc;
        // Only the exact value 1 forces the update; any other number, including 2, lets the user
        // choose.
        if (forceUpdate == 1)
        {
            versionInfo.updateMode = NewVersionInfo.UPDATE_MODE_FORCE;
        }
        else
        {
            versionInfo.updateMode = NewVersionInfo.UPDATE_MODE_ASK;
        }
        return versionInfo;

    }

}
