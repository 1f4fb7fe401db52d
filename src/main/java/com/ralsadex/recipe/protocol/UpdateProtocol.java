/*
 * Asks the soft-update endpoint for update information on platform "1" and returns the first
 * UpdateEntity of the reply's data list. getParams sends the fixed platform value, and onResponse
 * does the parsing.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.UpdateEntity;
import com.ralsadex.recipe.entity.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateProtocol extends NewPostEntityProvider<UpdateEntity>
{

    private UpdateResponse baseResponse;

    private Gson gson = new Gson();

    public UpdateProtocol(IProviderCallback<UpdateEntity> callback)
    {
        super(callback);
    }

    @Override
    public String getURL()
    {
        return UrlConfig.getSoftUpdateURL();
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("platform", "1");
        return paramsMap;
    }

    @Override
    public void onResponse(String response)
    {
        // An empty reply sets no result, unlike a malformed one, which sets null.
        if (!StringUtils.isEmpty(response))
        {
            try
            {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), UpdateResponse.class);
                // Only baseResponse is checked for null. A missing or empty data list throws at
                // get(0), and the catch then sets a null result.
                if (baseResponse != null)
                {
                    setResult(baseResponse.data.get(0));
                }
            }
            catch (Exception e)
            {
                setResult(null);
                e.printStackTrace();
            }
        }

    }
}
