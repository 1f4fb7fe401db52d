/*
 * Searches accounts by nickname, one page at a time. Offset and limit come from the constructor,
 * and the caller sets nickName afterwards. getParams sends all three. onResponse parses the reply
 * into an AccountResponse and passes it to setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.AccountResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchNickProtocol extends NewPostEntityProvider<AccountResponse> {
    /**
     * The constructor does not set this field. It must be assigned before getParams runs, or the
     * nickName parameter goes out as null.
     */
    public String nickName;
    public int offset;
    public int limit;
    private AccountResponse accountResponse;

    public SearchNickProtocol(int offset, int limit, IProviderCallback<AccountResponse> callback) {
        super(callback);
        this.offset = offset;
        this.limit = limit;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.searchByNickNameUrl();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("nickName", nickName);
        // The paging ints are turned into text with StringUtils.toString; for example, offset 20
        // with limit 10 sends "20" and "10".
        paramsMap.put("offset", StringUtils.toString(offset));
        paramsMap.put("limit", StringUtils.toString(limit));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // An empty reply leaves setResult uncalled, and a reply that fails to parse gives
        // setResult(null).
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                accountResponse = gson.fromJson(obj.toString(), AccountResponse.class);
                setResult(accountResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
