/*
 * Loads one page of comments for the item given by correlationId and correlationType and passes
 * the whole parsed CommentResponse to setResult. All four request values are strings from the
 * constructor and are sent unchanged, with offset and limit for paging.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.CommentResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetCommentProtocol extends NewPostEntityProvider<CommentResponse>{
    /**
     * The fields are public and can be changed after construction; getParams reads whatever they
     * hold when it runs.
     */
    public String correlationId;
    public String offset;
    public String limit;
    public String correlationType;

    private CommentResponse baseResponse;
    private Gson gson = new Gson();

    /**
     * offset and limit are adjacent String arguments, so swapping them still compiles and silently
     * asks for the wrong page.
     */
    public GetCommentProtocol(String correlationId,String offset,String limit,String correlationType,IProviderCallback<CommentResponse> callback) {
        super(callback);
        this.correlationId = correlationId;
        this.offset = offset;
        this.limit = limit;
        this.correlationType = correlationType;
    }

    @Override
    public String getURL() {
        return UrlConfig.getShowCommentURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("correlationId", correlationId);
        mMap.put("offset", offset);
        mMap.put("limit", limit);
        mMap.put("correlationType", correlationType);
        return mMap;
    }

    @Override
    public void onResponse(String result) {
        // An empty reply sets no result; a parsing exception sets null.
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), CommentResponse.class);
                // The whole response is passed on, so the caller reads both the code and the
                // comment data from it.
                setResult(baseResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }

    }
}
