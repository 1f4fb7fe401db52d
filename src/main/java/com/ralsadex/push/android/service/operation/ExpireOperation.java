/*
 * Sends the expires request, whose body holds only appid and method, AES-encrypted with the
 * Base64-decoded app key and posted as "data". ExpireCallback fills the returned ConnectionInfo.
 * The user id, channel id, token and messages are not sent but carried through, so the next
 * chained operation receives them with the new expires.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ralsadex.push.android.crypto.AesEncrypt;
import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.message.PushMessage;
import com.ralsadex.push.android.service.network.Network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExpireOperation extends Operation {

    public ExpireOperation(Context context, ConnectionInfo request) {
	super(context, request);
    }

    @Override
    public final ConnectionInfo process(Network<PushHttpRequest> network,
	    ConnectionInfo request) {
	if (request == null)
	    return null;
	String appId = request.appId;
	String appKey = request.appKey;
	String userId = request.userId;
	// These values ride to the callback only, keeping the chain's state intact across this step.
	String channelId = request.channelId;
	String token = request.token;
	List<PushMessage> pushMessages = request.pushMessages;
	PushHttpRequest httpRequest = new PushHttpRequest(0,
		"http://push.example/pushApi", "expires", request.appId);
	JSONObject requestObject = new JSONObject();
	String encryptionText = "";
	try {
	    requestObject.put("appid", appId);
	    requestObject.put("method", "expires");
	    String original = requestObject.toString();
	    byte[] key = Base64.decode(appKey, Base64.DEFAULT);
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
	Log.d("ExpireOperation", "ExpireOperation----------" + encryptionText);
	Log.d("ExpireOperation", "paramBase64=" + encryptionText);

	ConnectionInfo result = new ConnectionInfo();
	NameValuePair param = new BasicNameValuePair("data", encryptionText);
	List<NameValuePair> list = new ArrayList<NameValuePair>();
	list.add(param);
	httpRequest.setParams(list);
	httpRequest.setListener(new ExpireCallback(this, result, appId, appKey,
		userId, channelId, token, pushMessages));

	// On a failed request, the result is marked unsuccessful and reported as 1, so runChain stops
	// here.
	if (!httpRequest.handle(network.execute(httpRequest))) {
	    result.success = false;
	    result.errorMessage = "Server IO Exception";
	    getListener().onResult(1, result);
	}
	return result;
    }

}
