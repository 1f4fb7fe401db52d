/*
 * Loads one page of discover entries by offset and limit and hands the parsed response to
 * setResult. It then replaces the local cache with that page. deletAll runs before insert, so the
 * cache holds only the most recently fetched page and never accumulates pages.
 */
package com.ralsadex.recipe.protocol;

import android.content.Context;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.db.provider.DiscoverDbProvider;
import com.ralsadex.recipe.entity.DiscoverResponse;

import java.util.HashMap;
import java.util.Map;

public class DisvoverProtocol extends NewPostEntityProvider<DiscoverResponse> {
	public int offset;
	public int limit;
	
	private String tag = "DisvoverProtocol";
	private Gson gson = new Gson();

	private DiscoverDbProvider dbProvider;
	private DiscoverResponse dataResponse;
	
	/**
	 * The Context is used only to build the database provider that caches each page.
	 */
	public DisvoverProtocol(IProviderCallback<DiscoverResponse> callback,Context con) {
		super(callback);
		dbProvider = new DiscoverDbProvider(con);
	}

	@Override
	public String getURL() {
		return UrlConfig.getDiscoverUrl();
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> mMap = new HashMap<String, String>();
		// Both ints are sent as decimal text; for example, offset 20 and limit 10 go out as "20"
		// and "10".
		mMap.put("offset", String.valueOf(offset));
		mMap.put("limit", String.valueOf(limit));

		return mMap;
	}

	@Override
	public void onResponse(String result) {
		if (!StringUtils.isEmpty(result)) {
			try {
				// Gson reads the raw text directly, without a JSONObject validation pass.
				dataResponse = gson.fromJson(result, DiscoverResponse.class);
				setResult(dataResponse);
				// The cache is rewritten after setResult; if deletAll or insert throws, the catch
				// calls setResult again, with null.
				dbProvider.deletAll();
				dbProvider.insert(dataResponse.data);
				
			} catch (Exception e) {
				setResult(null);
				// The exception message is also written to the log under this class's tag.
				NLog.e(tag, e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
