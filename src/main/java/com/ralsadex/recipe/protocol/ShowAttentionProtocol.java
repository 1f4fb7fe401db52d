/*
 * Fetches one page of attention entries for an account. The constructor takes offset and limit as
 * strings, and the caller sets account afterwards. getParams sends all three. onResponse parses
 * the reply into an AttentionResponse and passes it to setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.AttentionResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShowAttentionProtocol extends NewPostEntityProvider<AttentionResponse> {
    public String offset;
    public String limit;
    /**
     * This field is sent under the key correlationAccount, not account. If it is left unassigned,
     * that parameter goes out as null.
     */
    public String account;
    private AttentionResponse baseResponse;

    public ShowAttentionProtocol(String offset, String limit, IProviderCallback<AttentionResponse> callback) {
        super(callback);
        this.offset = offset;
        this.limit = limit;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getShowAttentionURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("offset", offset);
        paramsMap.put("limit", limit);
        paramsMap.put("correlationAccount", account);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // An empty reply skips setResult. Text that is not a JSON object makes the JSONObject
        // constructor throw, which leads to setResult(null).
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), AttentionResponse.class);
                setResult(baseResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
