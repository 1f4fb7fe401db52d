/*
 * Requests a page of fans from the show-fans endpoint and turns the JSON reply into a FansResponse
 * that is handed to setResult. The caller gives offset and limit in the constructor and must set
 * account before the parameters are built; onResponse then parses the reply.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.FansResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShowFansProtocol extends NewPostEntityProvider<FansResponse>
{

    /**
     * The constructor does not set this; assign it before getParams runs, or the
     * correlationAccount entry holds null.
     */
    public String account;

    public String offset;

    public String limit;

    private FansResponse baseResponse;

    private Gson gson = new Gson();

    public ShowFansProtocol(String offset, String limit, IProviderCallback<FansResponse> callback)
    {
        super(callback);
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public String getURL()
    {
        return UrlConfig.getShowFansURL();
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("offset", offset);
        paramsMap.put("limit", limit);
        paramsMap.put("correlationAccount", account);
        return paramsMap;
    }

    @Override
    public void onResponse(String response)
    {
        // An empty reply sets no result at all. A reply that is not a JSON object makes the
        // JSONObject constructor throw, so the catch reports null.
        if (!StringUtils.isEmpty(response))
        {
            try
            {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), FansResponse.class);
                setResult(baseResponse);
            }
            catch (Exception e)
            {
                setResult(null);
                e.printStackTrace();
            }
        }

    }
}
