/*
 * Publishes a simple recipe by posting its description, name, location, coordinates, directions,
 * type, account and recipe id, and returns the id from the reply's data. The caller assigns the
 * public fields after construction. getParams reads all of them, and onResponse parses a
 * PublishResponse.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.PublishResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadSimpleDetailProtocol extends NewPostEntityProvider<String>
{

    private static final String TAG = "UploadSimpleDetailProtocol";

    private PublishResponse baseResponse;

    public String description;

    public String name;

    public String location;

    public Double longitude;

    public Double latitude;

    public String directions;

    public int type;

    public String correlationAccount;

    public String recipeId;

    private Gson gson = new Gson();

    public UploadSimpleDetailProtocol(IProviderCallback<String> callback)
    {
        super(callback);
    }

    /**
     * Builds the protocol without passing a callback to the base class.
     */
    public UploadSimpleDetailProtocol()
    {
    }

    @Override
    public String getURL()
    {
        return UrlConfig.getSimpleRecipe();
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // description and name must be non-null: both are trimmed, so a null value throws a
        // NullPointerException while the map is built.
        paramsMap.put("description", description.trim());
        paramsMap.put("name", name.trim());
        paramsMap.put("location", location);
        // StringUtils.getString turns the Double coordinates and the int type into strings. The
        // other fields go in unchanged, null included.
        paramsMap.put("longitude", StringUtils.getString(longitude));
        paramsMap.put("latitude", StringUtils.getString(latitude));
        paramsMap.put("directions", directions);
        paramsMap.put("type", StringUtils.getString(type));
        paramsMap.put("correlationAccount", correlationAccount);
        paramsMap.put("recipeId", recipeId);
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
                baseResponse = gson.fromJson(obj.toString(), PublishResponse.class);
                // A reply without data makes this line throw, and the catch then sets null instead
                // of an id.
                setResult(baseResponse.data.id);
            }
            catch (Exception e)
            {
                setResult(null);
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean supportPost()
    {
        return true;
    };
}
