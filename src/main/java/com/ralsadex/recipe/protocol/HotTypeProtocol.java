/*
 * Request for the subcategories of one recipe category, chosen by the id given to the constructor.
 * The JSON object reply is mapped onto ClassificationResponse with Gson and its data list of
 * FoodType is reported.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取菜谱子分类
 */
public class HotTypeProtocol extends NewPostEntityProvider<ArrayList<FoodType>>{
    private Gson gson = new Gson();

    private ClassificationResponse classResponse;

    /**
     * Fixed at construction; this class offers no setter for it.
     */
    private int id;

    public HotTypeProtocol(int id, IProviderCallback<ArrayList<FoodType>> callback){
        super(callback);
        this.id = id;
    }

    @Override
    public String getURL() {
        return UrlConfig.getHotTypeURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", String.valueOf(id));
        return paramsMap;
    }

    @Override
    public void onResponse(String result) {
        // An empty reply never calls setResult.
        if(!StringUtils.isEmpty(result)){
            try {
                JSONObject obj = new JSONObject(result);
                classResponse = gson.fromJson(obj.toString(),ClassificationResponse.class);
                // Can be null when the reply has no data field, just as on the failure path.
                setResult(classResponse.data);

            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
