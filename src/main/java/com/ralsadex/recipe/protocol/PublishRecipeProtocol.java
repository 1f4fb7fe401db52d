/*
 * Submits a new recipe. The caller fills the public fields after construction, and getParams
 * copies them into the request map when it is called. onResponse passes the data member of the
 * PublishResponse reply, a PublishEntity, to setResult. The class also overrides supportPost to
 * return true.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.PublishEntity;
import com.ralsadex.recipe.entity.PublishResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PublishRecipeProtocol extends NewPostEntityProvider<PublishEntity> {
    /**
     * The constructor does not set these fields, so each stays null until the caller assigns it.
     * getParams reads them only when it is called, and an unassigned field goes out as a null map
     * value.
     */
    public String mainImg;
    public String name;
    public String description;
    public String servers;
    public String cook;
    public String ingredients;
    public String otherIngredients;
    public String directions;
    /**
     * This is a primitive, so a type that is never assigned is sent as "0".
     */
    public int type;
    private PublishResponse baseResponse;

    public PublishRecipeProtocol(IProviderCallback<PublishEntity> callback) {
        super(callback);
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getPublishURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mainImg", mainImg);
        paramsMap.put("name", name);
        paramsMap.put("description", description);
        // The servers field is sent under the key "serves"; the server receives the map key, not
        // the field name.
        paramsMap.put("serves", servers);
        paramsMap.put("cook", cook);
        paramsMap.put("ingredients", ingredients);
        paramsMap.put("otherIngredients", otherIngredients);
        paramsMap.put("directions", directions);
        // This turns the int into decimal text; for example, type 2 is sent as "2".
        paramsMap.put("type", type + "");
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), PublishResponse.class);
                // Only the data member reaches the result. If the reply has no data, Gson leaves
                // it null, and setResult receives null just as it does on a parse failure.
                setResult(baseResponse.data);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean supportPost() {
        return true;
    }
}
