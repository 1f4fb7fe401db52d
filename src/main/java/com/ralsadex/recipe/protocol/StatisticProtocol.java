/*
 * Posts to the statistic endpoint with no parameters and turns the reply's code into a String
 * result. The base constructor receives null, so no callback is supplied even though setResult
 * still runs.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.Map;

import org.json.JSONObject;

public class StatisticProtocol extends NewPostEntityProvider<String>
{

    private BaseResponse baseResponse;

    private Gson gson = new Gson();

    public StatisticProtocol()
    {
        super(null);
    }

    @Override
    public String getURL()
    {
        return UrlConfig.getStatisticURL();
    }

    @Override
    public Map<String, String> getParams()
    {

        return null;
    }

    @Override
    public void onResponse(String response)
    {
        if (!StringUtils.isEmpty(response))
        {
            try
            {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), BaseResponse.class);
                // The reply's code is converted through StringUtils.toString. A reply that fails
                // to parse sets null instead.
                setResult(StringUtils.toString(baseResponse.code));
            }
            catch (Exception e)
            {
                setResult(null);
                e.printStackTrace();
            }
        }

    }
}
