/*
 * Loads a simple recipe detail by id and returns the first item of the reply's data list, with the
 * reply's share value stored in its shareUrl field. getParams sends only the id, and onResponse
 * parses the reply through JSONObject and Gson before calling setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.SimpleDetailItem;
import com.ralsadex.recipe.entity.SimpleDetailResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SimpleRecipeDetail extends NewPostEntityProvider<SimpleDetailItem>
{

    private Gson gson = new Gson();

    private SimpleDetailResponse mMenuDetailResponse;

    private String id;

    public SimpleRecipeDetail(String id, IProviderCallback<SimpleDetailItem> callback)
    {
        super(callback);
        this.id = id;
    }

    @Override
    public String getURL()
    {
        return UrlConfig.getMenuSimpleDetailURL();
    }

    @Override
    public Map<String, String> getParams()
    {

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", id);
        return paramsMap;
    }

    @Override
    public void onResponse(String response)
    {
        if (!StringUtils.isEmpty(response))
        {
            try
            {
                // Parsing into a JSONObject first rejects any reply that is not a JSON object: the
                // constructor throws into the catch, which sets a null result.
                JSONObject obj = new JSONObject(response);
                mMenuDetailResponse =
                    gson.fromJson(obj.toString(), SimpleDetailResponse.class);
                if (mMenuDetailResponse != null)
                {
                    // Only the null check guards this line. A missing or empty data list throws
                    // here, and the catch then reports null instead of an item.
                    SimpleDetailItem item = mMenuDetailResponse.data.get(0);
                    item.shareUrl = mMenuDetailResponse.share;
                    setResult(item);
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
