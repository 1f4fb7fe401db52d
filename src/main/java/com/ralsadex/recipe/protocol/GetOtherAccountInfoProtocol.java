/*
 * Request for another user's home page, sending the account together with offset and limit as
 * strings. onResponse checks the reply is a JSON object, maps it onto UserHomeResponse with Gson
 * and reports only the first entry of its data list. Any failure along the way reports null. An
 * empty reply reports nothing at all, so callers waiting on the callback should not count on a
 * result for it.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.UserHomeEntity;
import com.ralsadex.recipe.entity.UserHomeResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches another user's home page, with one page of their works, and yields the first
 * UserHomeEntity of the reply.
 */
public class GetOtherAccountInfoProtocol extends NewPostEntityProvider<UserHomeEntity> {
    /**
     * All three params are public and can be changed between calls, for example to move offset
     * forward for the next page of works.
     */
    public String correlationAccount;
    public String offset;
    public String limit;

    /**
     * Holds the last parsed reply; each new reply overwrites it.
     */
    private UserHomeResponse baseResponse;
    private Gson gson = new Gson();

    public GetOtherAccountInfoProtocol(String correlationAccount, String offset, String limit,
                                       IProviderCallback<UserHomeEntity> callback) {
        super(callback);
        this.correlationAccount = correlationAccount;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public String getURL() {
        return UrlConfig.getAccountInfoURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("correlationAccount", correlationAccount);
        mMap.put("offset", offset);
        mMap.put("limit", limit);
        return mMap;
    }

    @Override
    public void onResponse(String result) {
        // An empty reply skips setResult, so no result is reported for it.
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), UserHomeResponse.class);
                // An empty or null list throws here, and the result ends up null.
                setResult(baseResponse.data.get(0));
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
