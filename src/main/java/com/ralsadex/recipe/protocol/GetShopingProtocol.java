/*
 * Request for the user's shopping list: the URL is built from the GET_SHOPING action and no params
 * are added. The JSON object reply is mapped onto ShopingResponse with Gson, and its data list of
 * foods is what the callback gets.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.FoodEntity;
import com.ralsadex.recipe.entity.ShopingResponse;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the user's shopping list from the server and reports its foods.
 */
public class GetShopingProtocol extends NewPostEntityProvider<ArrayList<FoodEntity>> {
	private static final String TAG = "GetShopingProtocol";
	private ShopingResponse baseResponse;
	private Gson gson = new Gson();

	public GetShopingProtocol(IProviderCallback<ArrayList<FoodEntity>> callback) {
		super(callback);
	}

	@Override
	public String getURL() {
		// The same shopping address builder takes other action constants, and the action here
		// picks the read operation.
		return UrlConfig.getShopingURI(UrlConfig.GET_SHOPING);
	}

	/**
	 * This request carries no parameters.
	 */
	@Override
	public Map<String, String> getParams() {
		return null;
	}

	@Override
	public void onResponse(String result) {
		// An empty reply reports nothing.
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				baseResponse = gson.fromJson(object.toString(), ShopingResponse.class);
				// Reports null when the reply has no data field, so callers must handle null both
				// here and on the failure path.
				setResult(baseResponse.data);
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}
	}
}
