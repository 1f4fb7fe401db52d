/*
 * Sends a push identifier to the server together with an account and an action, then records in
 * shared preferences whether a submission is active. getParams builds the request from the three
 * stored fields. onResponse passes the reply code to setResult as a String. When that code is 0,
 * it also stores isPushIdSubmit as true for action 1 or false for action 0. Only the first
 * constructor passes a callback to the base class.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.SharedPreferenceUtil;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushSubmitProtocol extends NewPostEntityProvider<String> {
    private static final String PARAMS_ACCOUNT = "account";
    private static final String PARAMS_ACTION = "action";
    private static final String PARAMS_PUSHID = "pushId";
    /**
     * These are the only two action values that onResponse reacts to. Any other action is still
     * sent to the server but leaves the stored flag unchanged.
     */
    private static final int UPDATE_PUSH = 1;
    private static final int CLEAR_PUSH = 0;

    @Expose
    private String account;
    @Expose
    private String pushId;
    @Expose
    private int action;

    private BaseResponse baseResponse;

    public PushSubmitProtocol(IProviderCallback<String> callback, String _account, int _action, String _pushId) {
        super(callback);
        account = _account;
        action = _action;
        pushId = _pushId;
    }

    /**
     * Used when the task queue rebuilds this request from its stored fields, so gson is set.
     */
    private PushSubmitProtocol() {
    }

    /**
     * There is no explicit super call here, so no callback is supplied to the base class.
     */
    public PushSubmitProtocol(String _account, int _action, String _pushId) {
        account = _account;
        action = _action;
        pushId = _pushId;
    }

    /**
     * Although it is declared after the constructors, this initializer runs before every
     * constructor body.
     */
    private Gson gson = new Gson();

    @Override
    public void onResponse(String response) {
        // The raw reply is logged before the emptiness check.
        NLog.d("PUSH", response);
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);

                baseResponse = gson.fromJson(obj.toString(), BaseResponse.class);
                // The code is passed on whatever its value; only the preference step below depends
                // on it being 0.
                setResult(StringUtils.toString(baseResponse.code));

                // For example, code 0 with action 1 stores true, and code 0 with action 0 stores
                // false. A non-zero code leaves isPushIdSubmit untouched.
                if (baseResponse.code == 0) {
                    if (action == UPDATE_PUSH) {
                        SharedPreferenceUtil.saveBoolean(AppApplication.getContext(), "isPushIdSubmit", true);
                    } else if (action == CLEAR_PUSH) {
                        SharedPreferenceUtil.saveBoolean(AppApplication.getContext(), "isPushIdSubmit", false);
                    }

                }
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }


    @Override
    public Map<String, String> getParams() {

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_ACCOUNT, account);
        paramsMap.put(PARAMS_PUSHID, pushId);
        // String.valueOf renders the action in decimal, so 1 is sent as "1".
        paramsMap.put(PARAMS_ACTION, String.valueOf(action));
        return paramsMap;
    }


    @Override
    public String getURL() {
        return UrlConfig.getPushSubmitUrl();
    }

}
