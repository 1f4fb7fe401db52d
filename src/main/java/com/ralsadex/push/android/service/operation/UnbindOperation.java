/*
 * Sends an encrypted unbind request for one app's channel. process builds a JSON object with
 * method "unBindChannel", the user id, the expiry and the channel id. It AES-encrypts that object
 * with the Base64-decoded app key carried in info and posts it as form field "data", with
 * UnbindCallback attached. The callback reports the server's answer to the listener, and this
 * method reports code 1 itself when handling the response returns false.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsadex.push.android.crypto.AesEncrypt;
import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.network.Network;

public final class UnbindOperation extends Operation {
    
    public UnbindOperation(Context context, ConnectionInfo info) {
        super(context, info);
    }
    
    @Override
    public ConnectionInfo process(Network<PushHttpRequest> network,
                                  ConnectionInfo info) {
        // process returns null on every path, so callers learn the outcome only through the
        // listener.
        if(info != null) {
            // The key comes from info.appKey, not from PushStore as in ResponseReportOperation.
            String appKey = info.appKey;
            String expires = info.expires;
            String userId = info.userId;
            String channelId = info.channelId;
            String appId = info.appId;
            PushHttpRequest request = new PushHttpRequest(0,
                    "http://pushweb.example/pushApi", "unBindToken", appId);
            JSONObject requestObject = new JSONObject();
            String encryptionText = "";
            try {
                requestObject.put("method", "unBindChannel");
                requestObject.put("userId", userId);
                requestObject.put("expires", expires);
                requestObject.put("channelId", channelId);
                String original = requestObject.toString();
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
            // On a JSON or encryption failure, encryptionText stays empty and the request still
            // goes out.
            Log.d("UnbindOperation", "paramBase64=" + encryptionText);
            ConnectionInfo copy = new ConnectionInfo();
            NameValuePair reqParam = new BasicNameValuePair("data",
                    encryptionText);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(reqParam);
            request.setParams(list);
            request.setListener(new UnbindCallback(this, info));
            boolean success = request.handle(network.execute(request));
            // Here the listener gets the copy, with errorMessage "Server IO Exception", instead of
            // null.
            if(!success) {
                copy.success = false;
                copy.errorMessage = "Server IO Exception";
                getListener().onResult(1,
                        copy);
            }
            return null;
        }
        return null;
    }
}
