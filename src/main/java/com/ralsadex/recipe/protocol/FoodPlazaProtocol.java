/*
 * Fetches food plaza items for a given ids string, passes the list to setResult and then saves it
 * through FoodPlazaDbProvider. ids, the Gson instance and the database provider are all fixed in
 * the constructor. The request sends ids under the single parameter id.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.db.provider.FoodPlazaDbProvider;
import com.ralsadex.recipe.entity.FoodPlazaInfo;
import com.ralsadex.recipe.entity.FoodPlazaResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FoodPlazaProtocol extends NewPostEntityProvider<ArrayList<FoodPlazaInfo>>{
	
	private Gson gson;
	
	private FoodPlazaResponse foodPlazaResponse;
	private String ids;
	
	private FoodPlazaDbProvider dbProvider;
	
	/**
	 * ids can only be given here, since the field is private and has no setter.
	 */
	public FoodPlazaProtocol(String ids,IProviderCallback<ArrayList<FoodPlazaInfo>> callback) {
		super(callback);
		this.ids = ids;
		gson = new Gson();
		dbProvider = new FoodPlazaDbProvider();
	}

	@Override
	public String getURL() {
		return UrlConfig.getURL("foodSquare");
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>(20);
		// The whole ids string is one parameter value and is not split.
		params.put("id", ids);
		return params;
	}

	@Override
	public void onResponse(String result) {
		if(!StringUtils.isEmpty(result)) {
			try {
				foodPlazaResponse = gson.fromJson(result, FoodPlazaResponse.class);
				setResult(foodPlazaResponse.data);
				// Saving runs after setResult; if it throws, the catch calls setResult again, with
				// null.
				dbProvider.save(foodPlazaResponse.data);
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}
	}

}
