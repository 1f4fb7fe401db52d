/*
 * Paged request for the user's works, where the caller changes offset between requests and limit
 * defaults to 20. The reply is mapped onto MyWorksResponse with Gson and its data list is
 * reported.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.entity.MyWorksResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one page of the user's works. The caller appends each page, so a reply without data
 * yields an empty list rather than null.
 */
public class GetMyWorksProtocol extends NewPostEntityProvider<ArrayList<MyWorksEntity>> {
	public int offset;
	/**
	 * Page size; with offset 40 the request asks for items 40 to 59.
	 */
	public int limit = 20;

	private String tag = "GetMyWorksProtocol";
	private Gson gson = new Gson();

	private MyWorksResponse dataResponse;

	public GetMyWorksProtocol(IProviderCallback<ArrayList<MyWorksEntity>> callback) {
		super(callback);
	}

	@Override
	public String getURL() {
		return UrlConfig.getMyWorksURL();
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("offset", String.valueOf(offset));
		mMap.put("limit", String.valueOf(limit));
		return mMap;
	}

	@Override
	public void onResponse(String result) {
		if (!StringUtils.isEmpty(result)) {
			try {
				dataResponse = gson.fromJson(result, MyWorksResponse.class);
				// A missing data list becomes an empty list, so the caller can append it and treat
				// it as the last page without checking for null.
				setResult(dataResponse.data != null ? dataResponse.data : new ArrayList<MyWorksEntity>());
			} catch (Exception e) {
				// A reply that does not map onto MyWorksResponse reports null instead, and its
				// message is logged under the class tag.
				setResult(null);
				NLog.e(tag, e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
