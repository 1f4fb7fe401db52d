/*
 * Requests a short video's V4 detail by the id given at construction, sent as the single form
 * value "id". onResponse parses the reply with Gson and passes the parsed object to the callback.
 * It passes null if the reply cannot be parsed, and nothing at all if the reply is empty.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.VideoEntityV4Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches a short video's detail (V4) by id and hands back the whole response.
 */
public class VideoDetailV4Protocol extends NewPostEntityProvider<VideoEntityV4Response> {
    /**
     * Fixed for the life of the protocol; each video needs its own instance.
     */
    private String id;

    private VideoEntityV4Response baseResponse;
    private Gson gson = new Gson();

    public VideoDetailV4Protocol(String id, IProviderCallback<VideoEntityV4Response> callback) {
        super(callback);
        this.id = id;
    }

    @Override
    public String getURL() {
        return UrlConfig.getVideoDetailInfoV4Url();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<String, String>();
        // A null id is put into the map as is; nothing here checks it.
        mMap.put("id", id);
        return mMap;
    }

    @Override
    public void onResponse(String result) {
        if (!StringUtils.isEmpty(result)) {
            try {
                // The round trip through JSONObject rejects text that is not a JSON object before
                // Gson parses it.
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), VideoEntityV4Response.class);
                setResult(baseResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
