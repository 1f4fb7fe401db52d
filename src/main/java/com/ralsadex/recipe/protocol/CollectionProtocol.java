/*
 * Adds or removes favorites in one batch call and passes the reply's code to setResult. batch is
 * sent unchanged and action as a string, while onResponse reads the code from a BaseResponse.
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

/**
 * 收藏
 */
public class CollectionProtocol extends NewPostEntityProvider<Integer> {
	private static final String TAG = "CollectionProtocol";
	private Gson gson = new Gson();
	@Expose
	public String batch;
	
	/**
	 * As an int, action defaults to 0 if never assigned and is still sent.
	 */
	@Expose
	public int action;

	private BaseResponse baseResponse;
	
	public CollectionProtocol(IProviderCallback<Integer> callback) {
		super(callback);
	}
	
	public CollectionProtocol() {
	}
	
	@Override
	public String getURL() {
		return UrlConfig.getCollectionUrl();
	}
	
	@Override
	public Map<String, String> getParams() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("batch", batch);
		// The int has to become a String because the parameter map holds only strings.
		mMap.put("action",StringUtils.toString(action));
		return mMap;
	}

	@Override
	public void onResponse(String result) {
		// An empty reply sets no result; a parsing exception sets null.
		if(!StringUtils.isEmpty(result)) {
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
