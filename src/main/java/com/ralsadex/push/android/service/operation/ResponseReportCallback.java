/*
 * Interprets the HTTP reply to a push count report and tells the request whether it succeeded.
 */
package com.ralsadex.push.android.service.operation;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsadex.push.android.service.Packet2;
import com.ralsadex.push.android.service.ResultProcessor;
import com.ralsadex.push.android.service.network.NetworkResponse;

final class ResponseReportCallback implements ResultProcessor {
    
    final ResponseReportOperation operation;
    
    ResponseReportCallback(ResponseReportOperation operation) {
        this.operation = operation;
    }
    
    @Override
    public boolean process(Packet2 response) {
        // Returns true only for a 200 response with a body whose JSON field "status" is "0". A
        // null response returns false without notifying the listener.
        boolean responseResult = false;
        if(response != null) {
            NetworkResponse result = (NetworkResponse) response;
            // A missing body or a non-200 status reports code 1 to the operation's listener. A 200
            // body with another status, or JSON that fails to parse, only returns false.
            if(result.data != null && result.statusCode == 200) {
                String jsonData;
                jsonData = new String(result.data);
                Log.d("ResponseReportOperation", "onResponse() data=" + jsonData);
                JSONObject status;
                try {
                    status = new JSONObject(jsonData);
                    if("0".equals(status.optString("status"))) {
                        responseResult = true;
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            } else {
                operation.getListener().onResult(1, null);
            }
        }
        return responseResult;
    }
}
