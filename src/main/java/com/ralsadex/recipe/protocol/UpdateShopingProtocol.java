/*
 * Posts a batch value to the shopping service's updateBuyState action and returns the reply's
 * numeric code as an Integer. The caller fills batch before getParams builds the request.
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

public class UpdateShopingProtocol extends NewPostEntityProvider<Integer> {

	private static final String TAG = UpdateShopingProtocol.class
			.getSimpleName();

	private BaseResponse baseResponse;

	@Expose
	public String batch;

	private Gson gson = new Gson();

	/**
	 * Builds the protocol without passing any callback to the base class.
	 */
	public UpdateShopingProtocol() {
	}

	public UpdateShopingProtocol(IProviderCallback<Integer> callback) {
		super(callback);
	}

	@Override
	public String getURL() {
		// The action name is passed to UrlConfig.getShopingURI, which forms the endpoint.
		return UrlConfig.getShopingURI("updateBuyState");
	}

	@Override
	public Map<String, String> getParams() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("batch", batch);

		return paramsMap;
	}

	@Override
	public void onResponse(String response) {
		if (!StringUtils.isEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				baseResponse = gson.fromJson(obj.toString(), BaseResponse.class);
				// Unlike the protocols with a String result, this one passes the code on without
				// conversion.
				setResult(baseResponse.code);
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}
	}
}
