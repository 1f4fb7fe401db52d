/*
 * Adds a list of extra ingredients to the shopping list on the server and reports the reply's
 * code. getParams turns the whole otherFood list into one JSON string. onResponse parses the reply
 * into a BaseResponse and passes its code to setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.entity.FoodEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddOhterFoodProtocol extends NewPostEntityProvider<Integer> {
	/**
	 * Must be set before the request is built, because getParams reads it at that point; Gson
	 * writes a null list as the text null.
	 */
	@Expose
	public ArrayList<FoodEntity> otherFood;
	private static final String TAG = "AddOhterFoodProtocol";
	private BaseResponse baseResponse;
	private Gson gson = new Gson();
	
	public AddOhterFoodProtocol() {

	}

	public AddOhterFoodProtocol(IProviderCallback<Integer> callback) {
		super(callback);

	}
	
	@Override
	public String getURL() {
		return UrlConfig.getShopingURI("addOtherIngredients");
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> mMap = new HashMap<String, String>();
		// The list is sent as a single JSON array string under one parameter, not as one parameter
		// per ingredient.
		mMap.put("otherIngredient", gson.toJson(otherFood));
		return mMap;
	}
	
	@Override
	public void onResponse(String result) {
		// An empty or null reply skips setResult entirely, while any parsing exception sets a null
		// result.
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// JSONObject rejects malformed text first, so Gson only reads text that is already
				// valid JSON.
				baseResponse = gson.fromJson(object.toString(),BaseResponse.class);
				setResult(baseResponse.code);

			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		} 
	}
	

}
