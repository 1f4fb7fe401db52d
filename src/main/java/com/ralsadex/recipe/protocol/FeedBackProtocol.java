/*
 * Sends feedback text and contact details and reports the reply's code as a String. The code is
 * read straight from a JSONObject, without Gson.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackProtocol extends NewPostEntityProvider<String> {

	@Expose
	public String mContent;
	@Expose
	public String mContact;

	public FeedBackProtocol(IProviderCallback<String> callback) {
		super(callback);
	}

	public FeedBackProtocol() {
	}

	@Override
	public String getURL() {
		return UrlConfig.getFeedBackURL();
	}

	@Override
	public Map<String, String> getParams() {
		// The map starts with a capacity of 20 but only ever holds these two entries.
		Map<String, String> mMap = new HashMap<String, String>(20);
		mMap.put("content", mContent);
		mMap.put("contact", mContact);
		return mMap;
	}

	@Override
	public void onResponse(String result) {
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject jObject = new JSONObject(result);
				// getInt throws if code is missing or not numeric, and the catch then sets a null
				// result.
				int code = jObject.getInt("code");
				setResult(StringUtils.toString(code));

			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}
	}

}
