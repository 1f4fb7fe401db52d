/*
 * Describes one login attempt: the Activity that launches login screens, the auth type, an
 * optional callback, and options forwarded to those screens. It is built from an Activity context
 * by AccountSession.createAuthRequest or parse, and toJson with parse carries it through saved
 * state.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionStatusCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthRequest {

    String appId;
    SessionAuthorizationType authType;
    SessionStatusCallback callback;
    /**
     * Starts at 57005; onActivityResult matches results against this value.
     */
    public int requestCode;
    private final String requestId;
    /**
     * Starts at Long.MAX_VALUE and is forwarded unchanged as an Intent extra.
     */
    public long showWhichThirdLogin;
    /**
     * When true, open skips the silent and platform routes and uses web login.
     */
    public boolean forceH5;
    /**
     * Wraps the Activity given at construction; launch starts login screens for a result on it.
     */
    public final ActivityHost host;

    AuthRequest(Activity activity){
        requestCode = 57005;
        requestId = UUID.randomUUID().toString();
        showWhichThirdLogin = 0x7fffffffffffffffL;
        forceH5 = false;
        host = new ActivityHostAdapter(this, activity);
    }

    /**
     * Unwraps the context like AccountSession.createAuthRequest and throws IllegalStateException
     * for a non-Activity context. Only application_id and session_authorization_type are read, so
     * requestCode, showWhichThirdLogin and forceH5 keep their constructor defaults. A missing key
     * or bad JSON returns null, and an unknown auth type name throws IllegalArgumentException from
     * valueOf.
     */
    public static AuthRequest parse(Context context, String json, SessionStatusCallback callback){
        AuthRequest request = null;
        if(context instanceof Activity){
            request = new AuthRequest((Activity)context);
        }else if(context instanceof ContextWrapper){
            Context basecontext = ((ContextWrapper)context).getBaseContext();
            if(basecontext instanceof Activity)
                request = new AuthRequest((Activity)basecontext);
        }
        if(request == null)
            throw new IllegalStateException("not invoked in an activity context");

        try{
            JSONObject obj = new JSONObject(json);

            String appId = obj.getString("application_id");
            if(!TextUtils.isEmpty(appId))
                request.appId = appId;
            request.authType = SessionAuthorizationType.valueOf(obj.getString("session_authorization_type"));
            if(callback != null)
                request.callback = callback;

        }catch(JSONException jsonexception){
            Log2.logThrowable("AccountSession", jsonexception);
            request = null;
        }

        return request;
    }

    public final String toJson(){
        JSONObject obj = new JSONObject();
        String s = "{}";
        try{
            // A null appId leaves the key out, since JSONObject.put removes a null value, and
            // parse then returns null.
            obj.put("application_id", appId);
            if(authType != null)
                obj.put("session_authorization_type", authType.toString());
            obj.put("show_which_third_login", showWhichThirdLogin);
            obj.put("force_h5", forceH5);
            s = obj.toString();
            Log2.logDebug("AccountSession", s);
        }catch(JSONException jsonexception){

        }
        return s;
    }
}
