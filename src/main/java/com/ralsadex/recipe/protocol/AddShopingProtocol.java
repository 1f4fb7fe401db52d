/*
 * Adds a recipe, given by its id and name, to the shopping list on the server and passes the
 * reply's code to setResult. Both fields go out as plain form values, and onResponse reads the
 * code from a BaseResponse.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddShopingProtocol extends NewPostEntityProvider<Integer> {
	/**
	 * id and name are read only when getParams runs, so both must be assigned before the request
	 * starts.
	 */
	@Expose
	public String id;
	@Expose
	public String name;
	
	private static final String TAG = "AddShopingProtocol";
	private BaseResponse baseResponse;
	private Gson gson = new Gson();
	
	public AddShopingProtocol() {

	}

	public AddShopingProtocol(IProviderCallback<Integer> callback) {
		super(callback);

	}
	
	@Override
	public String getURL() {
		return UrlConfig.getShopingURI("addRecipeToList");
	}
	
	@Override
	public Map<String, String> getParams() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("id", id);
		mMap.put("name", name);
		return mMap;
	}
	
	@Override
	public void onResponse(String result) {
		// On an empty reply no result is set; on a parsing exception the result is null.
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
