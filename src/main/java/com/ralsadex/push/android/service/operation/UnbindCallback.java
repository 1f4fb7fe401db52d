/*
 * Parses the server reply to an unbind request and forwards the outcome to the UnbindOperation's
 * listener. It keeps the ConnectionInfo the request was built from. On success the listener gets
 * that same object, with its app id and channel id, rather than anything parsed from the reply.
 */
package com.ralsadex.push.android.service.operation;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsadex.push.android.service.Packet2;
import com.ralsadex.push.android.service.ResultProcessor;
import com.ralsadex.push.android.service.network.NetworkResponse;

final class UnbindCallback implements ResultProcessor {
    
    final UnbindOperation operation;
    private final ConnectionInfo data;
    
    UnbindCallback(UnbindOperation operation, ConnectionInfo info) {
        this.operation = operation;
        data = info;
    }
    
    @Override
    public boolean process(Packet2 response) {
        // Every non-null response reaches the listener once. It gets code 0 with data when the
        // JSON status is "0". It gets code 1 with null for any other status, unparsable JSON, a
        // missing body or a non-200 code. A null response notifies no one and returns false.
        boolean responseResult = false;
        if(response != null) {
            NetworkResponse result = (NetworkResponse) response;
            if(result.data != null && result.statusCode == 200) {
                String jsonData;
                jsonData = new String(result.data);
                Log.d("UnbindOperation", "onResponse() data=" + jsonData);
                JSONObject status;
                try {
                    status = new JSONObject(jsonData);
                    if("0".equals(status.optString("status"))) {
                        Log.d("UnbindOperation", "onResponse() unbind success!!!=" + jsonData);
                        operation.getListener().onResult(0,
                                data);
                        responseResult = true;
                    } else {
                        operation.getListener().onResult(1, null);
                    }
                } catch(JSONException e) {
                    operation.getListener().onResult(1, null);
                    e.printStackTrace();
                }
            } else {
                operation.getListener().onResult(1, null);
            }
        }
        return responseResult;
    }
}
