/*
 * Builds and sends the applyChannel request. A JSON body with expires, method and a deviceNum (the
 * MD5 of the Wi-Fi MAC text followed by the telephony device id) is AES-encrypted with the
 * Base64-decoded app key. It is posted as the single form field "data", and an
 * ApplyChannelCallback writes the reply into the returned ConnectionInfo. When PushStore already
 * holds both a channel and a token, the stored values are copied into the result and nothing is
 * sent. A null request returns null, which stops any Operation chain it heads.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralsadex.push.android.crypto.AesEncrypt;
import com.ralsadex.push.android.crypto.Md5Hash;
import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.PushStore;
import com.ralsadex.push.android.service.message.PushMessage;
import com.ralsadex.push.android.service.network.Network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApplyChannelOperation extends Operation {

    public ApplyChannelOperation(Context context, ConnectionInfo request) {
	super(context, request);
    }

    @Override
    public final ConnectionInfo process(Network<PushHttpRequest> network,
	    ConnectionInfo request) {
	if (request == null)
	    return null;
	String appId = request.appId;
	String expires = request.expires;
	String appKey = request.appKey;
	String userId = request.userId;
	List<PushMessage> pushMessages = request.pushMessages;
	// The request is created before the body; the encrypted text is attached later through
	// setParams.
	PushHttpRequest httpRequest = new PushHttpRequest(0,
		"http://push.example/pushApi", "applyChannel", request.appId);
	JSONObject requestObject = new JSONObject();
	String encryptionText = "";
	try {
	    Log.d("ApplyChannelOperation", "mExpires=" + expires);
	    requestObject.put("expires", expires);
	    requestObject.put("method", "applyChannel");
	    WifiManager wifiManager = (WifiManager) getContext()
		    .getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    Log.d("SystemUtil", "-----mac =" + wifiInfo.getMacAddress());
	    // String.valueOf turns a null MAC into "null", and StringBuilder.append does the same for
	    // a null device id, so the hashed text is never null.
	    StringBuilder mac = new StringBuilder(String.valueOf(wifiInfo
		    .getMacAddress()));
	    TelephonyManager telephonyManager = (TelephonyManager) getContext()
		    .getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = telephonyManager.getDeviceId();
	    Log.d("SystemUtil", "-----imei =" + imei);
	    mac.append(imei);
	    String deviceNum = Md5Hash.hash(mac.toString());
	    requestObject.put("deviceNum", deviceNum);
	    Log.d("ApplyChannelOperation", "-----deviceNum=" + deviceNum);

	    String original = requestObject.toString();
	    Log.d("ApplyChannelOperation", "send ApplyChannel Operation"
		    + original);
	    Log.d("ApplyChannelOperation", "paramStr=" + original);
	    // The key is the app key decoded from Base64, the same scheme the Bind, Expire and
	    // GetPushMessage operations use.
	    byte[] key = Base64.decode(appKey, Base64.DEFAULT);
	    // If encrypt throws, encryptionText stays empty and the request is still built with an
	    // empty data field.
	    try {
		encryptionText = AesEncrypt.encrypt(original, key);
		// escape '+' for the form body
		encryptionText = encryptionText.replace("+", "%2B");
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	Log.d("ApplyChannelOperation", "paramBase64=" + encryptionText);

	ConnectionInfo result = new ConnectionInfo();
	NameValuePair param = new BasicNameValuePair("data", encryptionText);
	List<NameValuePair> list = new ArrayList<NameValuePair>();
	list.add(param);
	httpRequest.setParams(list);
	// The callback receives result, so a server reply lands in the object returned at the end of
	// this method.
	httpRequest.setListener(new ApplyChannelCallback(this, result, appId,
		appKey, userId, expires, pushMessages));

	// a stored channel and token are reused instead of asking the server; binds running at once
	// look one at a time, so that they end on one channel
	synchronized (ApplyChannelOperation.class) {
	    String channelId = PushStore.getChannelId(getContext());
	    String token = PushStore.getToken(getContext());
	    // Both values must be non-empty; for example, a stored channel with an empty token still
	    // goes to the server.
	    if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(token)) {
		result.appId = appId;
		result.appKey = appKey;
		result.userId = userId;
		result.channelId = channelId;
		result.token = token;
		result.expires = expires;
		result.pushMessages = pushMessages;
	    } else {
		// On false, the result is marked failed with "Server IO Exception" and passed to the
		// listener with code 1. The unsuccessful result then stops runChain.
		if (!httpRequest.handle(network.execute(httpRequest))) {
		    result.success = false;
		    result.errorMessage = "Server IO Exception";
		    getListener().onResult(1, result);
		}
	    }
	}
	// In the stored-values branch, success is not set here, so its value is whatever
	// ConnectionInfo starts with.
	return result;
    }
}
