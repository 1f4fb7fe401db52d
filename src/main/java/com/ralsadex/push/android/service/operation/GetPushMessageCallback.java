/*
 * Parses the getPushMsg reply. On status "0", each entry in "data" adds an AppPushCount of "1" to
 * the result and has its sequences saved through MessageStore. It is then broadcast: msgType "0"
 * through PushBroadcaster.sendPush, msgType "1" as a pass-through intent built here. After the
 * loop the listener gets 0 with null info; a non-200 or null-data reply reports 1.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.push.android.service.Packet2;
import com.ralsadex.push.android.service.PushBroadcaster;
import com.ralsadex.push.android.service.PushStore;
import com.ralsadex.push.android.service.ResultProcessor;
import com.ralsadex.push.android.service.message.AppPushCount;
import com.ralsadex.push.android.service.message.MessageStore;
import com.ralsadex.push.android.service.network.NetworkResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GetPushMessageCallback implements ResultProcessor {
    final GetPushMessageOperation owner;

    private final ConnectionInfo info;

    GetPushMessageCallback(GetPushMessageOperation owner, ConnectionInfo info) {
	this.owner = owner;
	this.info = info;
    }

    @Override
    public final boolean process(Packet2 packet) {
	if (packet == null)
	    return false;
	NetworkResponse response = (NetworkResponse) packet;
	if ((response.data != null) && response.statusCode == 200) {
	    String data = new String(response.data);
	    Log.d("GetPushMessageOperation", "onResponse() data=" + data);
	    try {
		JSONObject obj = new JSONObject(data);
		String status = obj.optString("status");
		if ("0".equals(status)) {
		    // The list is replaced on each successful reply, and each entry adds its own count.
		    // For example, two messages for one app give two entries of "1", not one of "2".
		    info.appPushCounts = new ArrayList<AppPushCount>();
		    JSONArray datas = obj.optJSONArray("data");
		    if (datas != null)
			for (int i = 0; i < datas.length(); i++) {
			    // datas.get throws JSONException for a bad index; the loop stays within length.
			    JSONObject pushData = (JSONObject) datas.get(i);
			    String msgType = pushData.optString("msgType");
			    String appId = pushData.optString("appId");
			    String pushType = pushData.optString("pushType");
			    String userId = pushData.optString("userId");
			    String appSeq = pushData.optString("appSeq");
			    String userSeq = pushData.optString("userSeq");
			    String content = pushData.optString("body");
			    AppPushCount appPushCount = new AppPushCount();
			    appPushCount.setAppId(appId);
			    appPushCount.setPushCount("1");
			    info.appPushCounts.add(appPushCount);
			    // An empty userId falls back to the value PushStore holds for that app id.
			    if (TextUtils.isEmpty(userId))
				userId = PushStore
					.getAppValue(owner.getContext(), appId);
			    // Sequences are saved before the broadcast, so the next GetPushMessageOperation
			    // sends them back to the server.
			    MessageStore.getInstance(owner.getContext())
				    .saveMessage(appId, userId, appSeq, userSeq);
			    // Entries with any other msgType are still counted and saved but not broadcast.
			    if ("0".equals(msgType)) {
				Log.d("GetPushMessageOperation", "sendBroadcast");
				PushBroadcaster.sendPush(owner.getContext(),
					content, appId, userId, pushType);
			    } else if ("1".equals(msgType)) {
				Log.d("GetPushMessageOperation", "sendBroadcast");
				Context context = owner.getContext();
				// The pass-through intent uses the same ACTION as sendPush, marked by
				// push_result_type, with data, appId, userId and type in its extras.
				Intent intent = new Intent();
				intent.setAction(PushBroadcaster.ACTION);
				intent.putExtra("push_result_type", PushBroadcaster.TYPE_PASS_THROUGH);
				Bundle bundle = new Bundle();
				bundle.putString("data", content);
				bundle.putString("appId", appId);
				bundle.putString("userId", userId);
				bundle.putString("type", pushType);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			    }
			}
		    // The listener gets null info even on success; the counts stay in the result object.
		    owner.getListener().onResult(0, null);
		    return true;
		}

	    } catch (JSONException e) {
		// Here, and when status is not "0", no listener is called and false is returned.
		e.printStackTrace();
	    }
	} else {
	    owner.getListener().onResult(1, null);
	}

	return false;
    }

}
