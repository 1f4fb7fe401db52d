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
	String mExpires = request.expires;
	String appKey = request.appKey;
	String userId = request.userId;
	List<PushMessage> pushMessages = request.pushMessages;
	PushHttpRequest httpRequest = new PushHttpRequest(0,
		"http://push.example/pushApi", "applyChannel", request.appId);
	JSONObject oPramData = new JSONObject();
	String paramXML = "";
	try {
	    Log.d("ApplyChannelOperation", "mExpires=" + mExpires);
	    oPramData.put("expires", mExpires);
	    oPramData.put("method", "applyChannel");
	    WifiManager wifiManager = (WifiManager) getContext()
		    .getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    Log.d("SystemUtil", "-----mac =" + wifiInfo.getMacAddress());
	    StringBuilder mac = new StringBuilder(String.valueOf(wifiInfo
		    .getMacAddress()));
	    TelephonyManager mTelephonyMgr = (TelephonyManager) getContext()
		    .getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = mTelephonyMgr.getDeviceId();
	    Log.d("SystemUtil", "-----imei =" + imei);
	    mac.append(imei);
	    String deviceNum = Md5Hash.hash(mac.toString());
	    oPramData.put("deviceNum", deviceNum);
	    Log.d("ApplyChannelOperation", "-----deviceNum=" + deviceNum);

	    String strRequest = oPramData.toString();
	    Log.d("ApplyChannelOperation", "send ApplyChannel Operation"
		    + strRequest);
	    Log.d("ApplyChannelOperation", "paramStr=" + strRequest);
	    byte[] aByte = Base64.decode(appKey, Base64.DEFAULT);
	    try {
		paramXML = AesEncrypt.encrypt(strRequest, aByte);
		// escape '+' for the form body
		paramXML = paramXML.replace("+", "%2B");
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	Log.d("ApplyChannelOperation", "paramBase64=" + paramXML);

	ConnectionInfo result = new ConnectionInfo();
	NameValuePair param = new BasicNameValuePair("data", paramXML);
	List<NameValuePair> list = new ArrayList<NameValuePair>();
	list.add(param);
	httpRequest.setParams(list);
	httpRequest.setListener(new ApplyChannelCallback(this, result, appId,
		appKey, userId, mExpires, pushMessages));

	// a stored channel and token are reused instead of asking the server; binds running at once
	// look one at a time, so that they end on one channel
	synchronized (ApplyChannelOperation.class) {
	    String channelId = PushStore.getChannelId(getContext());
	    String token = PushStore.getToken(getContext());
	    if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(token)) {
		result.appId = appId;
		result.appKey = appKey;
		result.userId = userId;
		result.channelId = channelId;
		result.token = token;
		result.expires = mExpires;
		result.pushMessages = pushMessages;
	    } else {
		if (!httpRequest.handle(network.execute(httpRequest))) {
		    result.success = false;
		    result.errorMessage = "Server IO Exception";
		    getListener().onResult(1, result);
		}
	    }
	}
	return result;
    }
}
