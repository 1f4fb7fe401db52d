/*
 * Requests one video's information by the id given at construction. onResponse parses the reply
 * into a VideoEntityResponse and passes only its data on through setResult. An unparseable reply
 * gives null, and an empty reply calls nothing.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.VideoEntity;
import com.ralsadex.recipe.entity.VideoEntityResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches one video's information by id. The callback receives the response's data.
 */
public class VideoProtocol extends NewPostEntityProvider<VideoEntity> {

    private Gson gson = new Gson();

    /**
     * Keeps the last parsed reply, though only its data is handed on.
     */
    private VideoEntityResponse mVideoResponse;

    /**
     * Sent unchanged as the single form value "id".
     */
    private String id;

    public VideoProtocol(String id, IProviderCallback<VideoEntity> callback) {
        super(callback);
        this.id = id;
    }

    @Override
    public String getURL() {
        return UrlConfig.getVideoInfoUrl();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", id);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                // Text that is not a JSON object throws here and goes to the catch.
                JSONObject obj = new JSONObject(response);
                mVideoResponse = gson.fromJson(obj.toString(), VideoEntityResponse.class);
                // A reply without data also gives the callback null, the same as a parse failure.
                setResult(mVideoResponse.data);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
