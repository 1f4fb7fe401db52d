/*
 * Sends a profile update containing only the fields the caller has filled in, and reports the
 * reply's code as a String. The caller sets the public fields after construction, getParams keeps
 * the non-empty ones, and onResponse turns the JSON reply into a BaseResponse.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateAccountProtocol extends NewPostEntityProvider<String> {

	/**
	 * Sentinel meaning no age was given. While age holds this value, getParams leaves age out of
	 * the request.
	 */
	private final static int INVALIDATE_AGE = -1;
	private BaseResponse baseResponse;

	@Expose
	public String nickName;
	@Expose
	public String signature;
	@Expose
	public String hobby;
	@Expose
	public String emotion;
	@Expose
	public String job;
	@Expose
	public String gender;
	@Expose
	public String city;
	@Expose
	public int age = INVALIDATE_AGE;

	private Gson gson = new Gson();

	public UpdateAccountProtocol(IProviderCallback<String> callback) {
		super(callback);
	}

	@Override
	public String getURL() {
		return UrlConfig.getUpdateAccountURL();
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Each text field is added only when AndroidUtil.isEmpty does not flag it, so an unfilled
		// field adds no key to the map.
		if (!AndroidUtil.isEmpty(nickName)) {
			paramsMap.put("nickName", nickName);
		}
		if (!AndroidUtil.isEmpty(signature)) {
			paramsMap.put("signature", signature);
		}
		if (!AndroidUtil.isEmpty(hobby)) {
			paramsMap.put("hobby", hobby);
		}
		if (!AndroidUtil.isEmpty(emotion)) {
			paramsMap.put("emotion", emotion);
		}
		if (!AndroidUtil.isEmpty(job)) {
			paramsMap.put("job", job);
		}
		if (!AndroidUtil.isEmpty(gender)) {
			paramsMap.put("gender", gender);
		}
		if (!AndroidUtil.isEmpty(city)) {
			paramsMap.put("city", city);
		}
		// Only the sentinel -1 is skipped. Any other value, including 0, is sent after conversion
		// by StringUtils.toString.
		if(age != INVALIDATE_AGE){
			paramsMap.put("age", StringUtils.toString(age));
		}
		return paramsMap;
	}

	@Override
	public void onResponse(String response) {
		if (!StringUtils.isEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				baseResponse = gson.fromJson(obj.toString(), BaseResponse.class);
				setResult(StringUtils.toString(baseResponse.code));
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}

	}
}
