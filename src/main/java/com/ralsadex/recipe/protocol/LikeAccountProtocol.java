/*
 * Sends a praise, or takes one back, from account toward correlationAccount, with action sent as
 * its decimal string. The constructors pass null to the base class, so no callback is set here.
 * The JSON object reply is mapped onto BaseResponse, and its code, turned into a string, is the
 * result.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点赞某个用户: action 1 praises correlationAccount, 0 takes it back. The result is the response
 * code as a string.
 */
public class LikeAccountProtocol extends NewPostEntityProvider<String> {
    @Expose
    public String correlationAccount;
    @Expose
    public String account;
    /**
     * 1 or 0 as the class comment says; the no-arg constructor leaves it 0.
     */
    @Expose
    public int action;

    private Gson gson = new Gson();
    private BaseResponse baseResponse;

    /**
     * Leaves both accounts null, so the public fields must be filled before the request is built
     * or null values are sent.
     */
    public LikeAccountProtocol() {
        super(null);
    }

    public LikeAccountProtocol(String correlationAccount, String account, int action) {
        super(null);
        this.correlationAccount = correlationAccount;
        this.account = account;
        this.action = action;
    }

    @Override
    public String getURL() {
        return UrlConfig.getLikeAccountUrl();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("correlationAccount", correlationAccount);
        mMap.put("account", account);
        mMap.put("action", String.valueOf(action));
        return mMap;
    }

    @Override
    public void onResponse(String result) {
        // An empty reply never calls setResult.
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), BaseResponse.class);
                // The code goes through as it is, whether it means success or not; the caller
                // compares the string.
                setResult(StringUtils.toString(baseResponse.code));
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
