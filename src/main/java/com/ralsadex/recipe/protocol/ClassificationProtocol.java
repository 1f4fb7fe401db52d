/*
 * Fetches the recipe category list and passes it on as a list of FoodType. The request has no
 * parameters. onResponse parses the reply into a ClassificationResponse and hands over its data
 * list.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.ClassificationResponse;
import com.ralsadex.recipe.entity.FoodType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取菜谱分类
 */
public class ClassificationProtocol extends NewPostEntityProvider<ArrayList<FoodType>>{
    private Gson gson = new Gson();

    private ClassificationResponse classResponse;

    public ClassificationProtocol(IProviderCallback<ArrayList<FoodType>> callback){
        super(callback);
    }

    @Override
    public String getURL() {
        return UrlConfig.getClassificatonURL();
    }

    @Override
    public Map<String, String> getParams() {
        // No parameters are sent, and null is returned rather than an empty map.
        return null;
    }

    @Override
    public void onResponse(String result) {
        // An empty reply leaves the result unset.
        if(!StringUtils.isEmpty(result)){
            try {
                JSONObject obj = new JSONObject(result);
                classResponse = gson.fromJson(obj.toString(),ClassificationResponse.class);
                // If the reply has no data field, Gson leaves data null and null is passed on.
                setResult(classResponse.data);

            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
