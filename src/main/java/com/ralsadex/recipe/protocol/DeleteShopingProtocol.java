/*
 * Removes recipes from the shopping list in one call and passes the reply's code to setResult.
 * batch is the only request value, and onResponse reads the code from a BaseResponse.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteShopingProtocol extends NewPostEntityProvider<Integer> {
	/**
	 * Read by getParams when the request is built, so it must be set before then.
	 */
	public String batch;
	
	private static final String TAG = "DeleteShopingProtocol";
	private BaseResponse baseResponse;
	private Gson gson = new Gson();
	
	public DeleteShopingProtocol() {

	}

	public DeleteShopingProtocol(IProviderCallback<Integer> callback) {
		super(callback);

	}
	
	@Override
	public String getURL() {
		return UrlConfig.getShopingURI("deleteRecipeInList");
	}
	
	@Override
	public Map<String, String> getParams() {
		Map<String, String> mMap = new HashMap<String, String>();
		// The batch string goes out unchanged under a single parameter.
		mMap.put("batch", batch);
		return mMap;
	}
	
	@Override
	public void onResponse(String result) {
		// An empty reply sets no result; a parsing exception sets null.
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				baseResponse = gson.fromJson(object.toString(),BaseResponse.class);
				setResult(baseResponse.code);

			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		} 
	}
	
}
