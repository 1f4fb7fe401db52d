/*
 * Builds one getPushMsg request covering every app id in PushStore. Each app contributes its
 * stored sequence record, or a default with appSeq and userSeq "0" and its stored user value. The
 * body is encrypted with the request's app key, taken from the first stored app when request.appId
 * is null. It returns null for a null request or when no apps are stored, which halts the chain
 * without sending.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ralsadex.push.android.crypto.AesEncrypt;
import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.PushStore;
import com.ralsadex.push.android.service.message.PushMessage;
import com.ralsadex.push.android.service.network.Network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetPushMessageOperation extends Operation {

    public GetPushMessageOperation(Context context, ConnectionInfo request) {
	super(context, request);
    }

    @Override
    public final ConnectionInfo process(Network<PushHttpRequest> network,
	    ConnectionInfo request) {
	Log.e("dev", "GetPushMessageOperation");
	if (request == null)
	    return null;
	List<String> appIds = PushStore.getAppIds(getContext());
	// With no stored apps, nothing is sent and the listener is not called.
	if (appIds.size() == 0)
	    return null;
	List<PushMessage> pushMessages = new ArrayList<PushMessage>();
	Iterator<String> i = appIds.iterator();
	while (i.hasNext()) {
	    String appId = i.next();
	    // the first stored app supplies the id and key for the request
	    if (request.appId == null) {
		// This writes into the caller's ConnectionInfo, so it keeps the chosen appId and appKey
		// afterwards. An already set appId keeps its own appKey.
		request.appId = appId;
		request.appKey = PushStore.getSecret(getContext(), appId);
	    }
	    // The secret and status fields of the stored record are sent as appSeq and userSeq below.
	    PushMessage pushMessage = PushStore.getSequence(getContext(),
		    appId);
	    if (pushMessage != null) {
		pushMessages.add(pushMessage);
	    } else {
		// A default record becomes, for example, {"appId":id,"appSeq":"0","userId":stored
		// value,"userSeq":"0"}.
		PushMessage message = new PushMessage();
		message.setAppId(appId);
		message.setSecret("0");
		message.setUserId(PushStore.getAppValue(getContext(), appId));
		message.setStatus("0");
		pushMessages.add(message);
	    }
	}

	PushHttpRequest httpRequest = new PushHttpRequest(0,
		"http://push.example/pushApi", "getPushMsg", request.appId);
	JSONObject requestObject = new JSONObject();
	String encryptionText = "";
	try {
	    requestObject.put("method", "getPushMsg");
	    JSONArray datas = new JSONArray();
	    // Every stored app adds exactly one record above, so data holds one object per stored app.
	    if (pushMessages.size() > 0)
		for (PushMessage pushMessage : pushMessages) {
		    JSONObject data = new JSONObject();
		    data.put("appId", pushMessage.getAppId());
		    data.put("appSeq", pushMessage.getSecret());
		    data.put("userId", pushMessage.getUserId());
		    data.put("userSeq", pushMessage.getStatus());
		    datas.put(data);
		}
	    requestObject.put("data", datas);
	    requestObject.put("sdk_version", "1.2");
	    String original = requestObject.toString();
	    Log.d("GetPushMessageOperation", "paramStr=" + original);
	    Log.e("dev", "get      " + original);
	    // request.appKey may have come from the loop above, so this uses that app's secret.
	    byte[] key = Base64.decode(request.appKey, Base64.DEFAULT);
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
	Log.d("GetPushMessageOperation", "paramBase64=" + encryptionText);

	ConnectionInfo result = new ConnectionInfo();
	NameValuePair param = new BasicNameValuePair("data", encryptionText);
	List<NameValuePair> list = new ArrayList<NameValuePair>();
	list.add(param);
	httpRequest.setParams(list);
	// The callback gets only result; message contents go out as broadcasts, and the result gains
	// appPushCounts.
	httpRequest.setListener(new GetPushMessageCallback(this, result));

	if (!httpRequest.handle(network.execute(httpRequest))) {
	    result.success = false;
	    result.errorMessage = "Server IO Exception";
	    // Unlike the other operations, this failure path reports null info, not the result.
	    getListener().onResult(1, null);
	}
	return result;
    }
}
