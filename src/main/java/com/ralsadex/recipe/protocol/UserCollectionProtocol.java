/*
 * Requests one page of the user's collection, addressed by the public offset and limit fields. The
 * caller sets offset before each request, and getParams reads both fields when the request is
 * built. onResponse parses the reply with Gson and passes on its data list, substituting an empty
 * list when there is none.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.entity.CollectionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one page of the user's collection. The caller appends each page, so a reply without data
 * yields an empty list rather than null.
 */
public class UserCollectionProtocol extends NewPostEntityProvider<ArrayList<Collection>> {
	/**
	 * Public, so the caller pages by setting offset: with the default limit 20, the second page is
	 * offset 20, limit 20.
	 */
	public int offset;
	public int limit = 20;

	/**
	 * Log tag used when a reply fails to parse.
	 */
	private String tag = "UserCollectionProtocol";
	private Gson gson = new Gson();

	private CollectionResponse dataResponse;

	public UserCollectionProtocol(IProviderCallback<ArrayList<Collection>> callback) {
		super(callback);
	}

	@Override
	public String getURL() {
		return UrlConfig.getUserCollectionUrl();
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
				dataResponse = gson.fromJson(result, CollectionResponse.class);
				// A missing list becomes an empty list, so a caller that appends pages needs no
				// null check on a successful reply.
				setResult(dataResponse.data != null ? dataResponse.data : new ArrayList<Collection>());
			} catch (Exception e) {
				// A parse failure still gives null, which tells it apart from an empty page.
				setResult(null);
				NLog.e(tag, e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
