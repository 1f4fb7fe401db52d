/*
 * Requests the splash entries for the platform value "1" and passes the data list of the parsed
 * reply to setResult. getParams fixes the single parameter, and onResponse converts the JSON text
 * into a SplashResponse first.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.SplashEntity;
import com.ralsadex.recipe.entity.SplashResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashProtocol extends NewPostEntityProvider<ArrayList<SplashEntity>>
{

    private SplashResponse baseResponse;

    private Gson gson = new Gson();

    public SplashProtocol(IProviderCallback<ArrayList<SplashEntity>> callback)
    {
        super(callback);
    }

    @Override
    public String getURL()
    {
        return UrlConfig.getSplashURL();
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The platform value is a fixed string, so no caller input reaches this request.
        paramsMap.put("platform", "1");
        return paramsMap;
    }

    @Override
    public void onResponse(String response)
    {
        if (!StringUtils.isEmpty(response))
        {
            try
            {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), SplashResponse.class);
                // The data list is passed on as parsed and may be null if the reply lacks it. A
                // reply that cannot be parsed ends in the catch with a null result.
                setResult(this.baseResponse.data);
            }
            catch (Exception e)
            {
                setResult(null);
                e.printStackTrace();
            }
        }

    }
}
