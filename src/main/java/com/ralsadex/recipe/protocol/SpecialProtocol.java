/*
 * Requests one page of a special's recipes. setParams stores the special's id, offset and limit in
 * fields, and getParams turns them into string form values when the request is built, so setParams
 * must run before each page is sent. onResponse parses the reply with Gson and passes its data
 * list on through setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.SpecialEntity;
import com.ralsadex.recipe.entity.SpecialResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one page of the recipes in a special (album). An empty page means there is no more.
 */
public class SpecialProtocol extends NewPostEntityProvider<ArrayList<SpecialEntity>> {

	/**
	 * One Gson instance per protocol object, reused for every reply it parses.
	 */
	private Gson gson = new Gson();

	/**
	 * Holds the last parsed reply; only its data list reaches the callback.
	 */
	private SpecialResponse specialResponse;
	private String id;
	private int offset;
	private int limit;

	public SpecialProtocol(IProviderCallback<ArrayList<SpecialEntity>> callback) {
		super(callback);
	}

	/**
	 * Nothing is checked: a null id is put into the map as is, and a limit of 0 is sent as "0".
	 */
	public void setParams(String id, int offset, int limit) {
		this.id = id;
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public String getURL() {
		return UrlConfig.getURL(UrlConfig.SPECIAL);
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		return params;
	}

	@Override
	public void onResponse(String result) {
		// An empty reply never calls setResult. A reply that cannot be parsed, or that parses to
		// null, ends in the catch and sets null.
		if (!StringUtils.isEmpty(result)) {
			try {
				specialResponse = gson.fromJson(result, SpecialResponse.class);
				setResult(specialResponse.data);
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}
	}
}
