/*
 * Builds and sends an encrypted report of push counts per app. process reads the app's secret from
 * PushStore and serializes the counts into a JSON object with method "responseReport" and a data
 * array. It AES-encrypts that object with the Base64-decoded secret and posts it as the single
 * form field "data". ResponseReportCallback decides success from the reply, and a failed handle
 * becomes a ConnectionInfo carrying an error message.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsadex.push.android.crypto.AesEncrypt;
import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.PushStore;
import com.ralsadex.push.android.service.message.AppPushCount;
import com.ralsadex.push.android.service.network.Network;

public final class ResponseReportOperation extends Operation {
    
    public ResponseReportOperation(Context context, ConnectionInfo info) {
        super(context, info);
    }
    
    @Override
    public ConnectionInfo process(Network<PushHttpRequest> network,
                                  ConnectionInfo info) {
        // With no info there is nothing to report, so null is returned and no request is made.
        if(info == null) {
            return null;
        }
        List<AppPushCount> appPushCounts = info.appPushCounts;
        String appId = info.appId;
        String appKey = PushStore.getSecret(getContext(), appId);
        PushHttpRequest request = new PushHttpRequest(0,
                "http://pushweb.example/pushApi", "responseReport", appId);
        JSONObject requestObject = new JSONObject();
        JSONObject data = null;
        String encryptionText = "";
        try {
            requestObject.put("method", "responseReport");
            JSONArray array = new JSONArray();
            // info.appPushCounts must be non-null, or the loop throws. An empty list yields an
            // empty data array.
            for(AppPushCount count : appPushCounts) {
                data = new JSONObject();
                data.put("appId", count.getAppId());
                data.put("pushCount", count.getPushCount());
                array.put(data);
            }
            requestObject.put("data", array);
            String original = requestObject.toString();
            Log.d("ResponseReportOperation", "paramStr=" + original);
            // The stored secret is read as Base64 text, and the decoded bytes are the AES key.
            byte[] key = Base64.decode(appKey, Base64.DEFAULT);
            try {
                encryptionText = AesEncrypt.encrypt(original, key);
                // Escape '+' so it is not read as a space in the form body
                encryptionText = encryptionText.replace("+", "%2B");
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        // If building the JSON or encrypting fails, encryptionText stays empty and the request is
        // still sent with an empty data field.
        Log.d("ResponseReportOperation", "paramBase64=" + encryptionText);
        // Always a fresh object. Only on failure are success and errorMessage set, otherwise it
        // keeps its defaults.
        ConnectionInfo copy = new ConnectionInfo();
        NameValuePair reqParam = new BasicNameValuePair("data",
                encryptionText);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(reqParam);
        request.setParams(list);
        request.setListener(new ResponseReportCallback(this));
        boolean success = request.handle(network.execute(request));
        if(!success) {
            copy.success = false;
            copy.errorMessage = "Server IO Exception";
        }
        return copy;
    }
}
