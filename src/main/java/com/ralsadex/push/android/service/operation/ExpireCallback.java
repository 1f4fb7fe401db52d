/*
 * Handles the expires reply. On HTTP 200 with JSON status "0", it copies the server's expires plus
 * the captured app id, key, user id, channel id, token and messages into the shared ConnectionInfo
 * and reports 0. Every other non-null reply reports 1 with null. It returns true only on success.
 */
package com.ralsadex.push.android.service.operation;

import android.util.Log;

import com.ralsadex.push.android.service.Packet2;
import com.ralsadex.push.android.service.ResultProcessor;
import com.ralsadex.push.android.service.network.NetworkResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ExpireCallback implements ResultProcessor {
    final ExpireOperation owner;
    private final ConnectionInfo info;

    private final String appId;

    private final String appKey;

    private final String userId;

    private final String channelId;

    private final String token;

    private final List pushMessages;

    ExpireCallback(ExpireOperation owner, ConnectionInfo info, String appId,
	    String appKey, String userId, String channelId, String token,
	    List pushMessages) {
	this.owner = owner;
	this.info = info;
	this.appId = appId;
	this.appKey = appKey;
	this.userId = userId;
	this.channelId = channelId;
	this.token = token;
	this.pushMessages = pushMessages;
    }

    @Override
    public final boolean process(Packet2 packet) {
	// A null packet is only logged; the listener hears nothing.
	if (packet == null)
	    Log.d("ExpireOperation", "ExpireOperation----------failure");
	else {
	    NetworkResponse response = (NetworkResponse) packet;
	    if ((response.data != null) && response.statusCode == 200) {
		String data = new String(response.data);
		Log.d("ExpireOperation", "onResponse() data=" + data);
		try {
		    JSONObject obj = new JSONObject(data);
		    String status = obj.optString("status");
		    if ("0".equals(status)) {
			// expires is the only value taken from the reply. An absent field becomes "", which a
			// later BindOperation would send as is.
			String expires = obj.optString("expires");
			info.appId = appId;
			info.appKey = appKey;
			info.userId = userId;
			info.expires = expires;
			info.channelId = channelId;
			info.token = token;
			info.pushMessages = pushMessages;
			owner.getListener().onResult(0, info);
			return true;
		    } else {
			owner.getListener().onResult(1, null);
		    }

		} catch (JSONException e) {
		    owner.getListener().onResult(1, null);
		    e.printStackTrace();
		}
	    } else {
		owner.getListener().onResult(1, null);
	    }
	}
	return false;
    }

}
