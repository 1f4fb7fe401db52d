/*
 * Posts the given account to the last-login-time URL and sets the reply's code, as a String, as
 * the result.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateLastLoginTimeProtocol extends NewPostEntityProvider<String> {

	private BaseResponse baseResponse;

	@Expose
	public String account;

	private Gson gson = new Gson();

	/**
	 * There is no callback parameter: the base class's no-argument constructor is used implicitly,
	 * so no callback is passed.
	 */
	public UpdateLastLoginTimeProtocol(String account) {
		this.account = account;
	}

	@Override
	public String getURL() {
		return UrlConfig.getUpdateLastLoginTimeUrl();
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("account", account);
		return paramsMap;
	}

	@Override
	public void onResponse(String response) {
		if (!StringUtils.isEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				// Converting through a JSONObject first means a reply that is not an object
				// throws, and the catch sets null.
				baseResponse = gson.fromJson(obj.toString(), BaseResponse.class);
				setResult(StringUtils.toString(baseResponse.code));
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}

	}
}
