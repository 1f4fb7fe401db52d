/*
 * Requests the recommended video groups for the ids string given at construction. onResponse
 * parses the reply with Gson, passes its data list to the callback and then saves the same list
 * through VideoDbProvider. An empty reply does neither, and a parse failure passes null.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.db.provider.VideoDbProvider;
import com.ralsadex.recipe.entity.VideoInfo;
import com.ralsadex.recipe.entity.VideoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the recommended video groups for ids and saves them locally.
 */
public class VideoRecommendProtocol extends NewPostEntityProvider<ArrayList<VideoInfo>> {

	/**
	 * Created in the constructor together with the database provider, so each protocol object has
	 * its own.
	 */
	private Gson gson;

	private VideoResponse videoResponse;
	/**
	 * Passed through unchanged; any joining of several ids happens before construction.
	 */
	private String ids;

	private VideoDbProvider dbProvider;

	public VideoRecommendProtocol(String ids, IProviderCallback<ArrayList<VideoInfo>> callback) {
		super(callback);
		this.ids = ids;
		gson = new Gson();
		dbProvider = new VideoDbProvider();
	}

	@Override
	public String getURL() {
		return UrlConfig.getVideoUrl();
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// ids is sent unchanged as one value under the key "id", as in FoodPlazaProtocol.
		params.put("id", ids);
		return params;
	}

	@Override
	public void onResponse(String result) {
		if (!StringUtils.isEmpty(result)) {
			try {
				videoResponse = gson.fromJson(result, VideoResponse.class);
				// The callback gets the list before it is stored, and the list that is saved is
				// the same list object that was handed on.
				setResult(videoResponse.data);
				dbProvider.save(videoResponse.data);
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}
	}
}
