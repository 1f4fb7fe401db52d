/*
 * Posts a comment and, when built with a Context, also stores it in the local discover database
 * under the id the server assigned. getParams flattens the CommentEntity and correlationType into
 * form values. onResponse parses a BaseResponse; when dbProvider exists it reads data.id, writes
 * it into entity and saves the entity. Only then does it pass the BaseResponse to setResult. Only
 * the Context constructor sets dbProvider, so only that path writes to the database.
 */
package com.ralsadex.recipe.protocol;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.db.provider.DiscoverDbProvider;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.entity.CommentEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentProtocol extends NewPostEntityProvider<BaseResponse> {
    @Expose
    public CommentEntity entity;
    @Expose
    public int correlationType;

    private BaseResponse baseResponse;
    private Gson gson = new Gson();
    private DiscoverDbProvider dbProvider;

    /**
     * Has no callback and no database provider.
     */
    public CommentProtocol() {
        super(null);
    }

    /**
     * The only constructor that creates dbProvider; it also passes a null callback.
     */
    public CommentProtocol(Context con) {
        super(null);
        dbProvider = new DiscoverDbProvider(con);
    }

    public CommentProtocol(IProviderCallback<BaseResponse> callback) {
        super(callback);
    }

    @Override
    public String getURL() {
        return UrlConfig.getCommentURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = null;
        // With no entity there is nothing to send, and null is returned instead of a map.
        if (entity == null) {
            return null;
        }
        mMap = new HashMap<String, String>();
        mMap.put("correlationId", entity.correlationId);
        // trim is called on content, so content must be non-null and its surrounding whitespace is
        // dropped.
        mMap.put("content", entity.content.trim());
        mMap.put("localId", entity.localId);
        mMap.put("correlationType", String.valueOf(correlationType));
        mMap.put("toAccount", entity.toAccount);
        // The value is converted with String.valueOf so it fits the all-string parameter map.
        mMap.put("parentCommentId",String.valueOf(entity.parentCommentId));

        return mMap;
    }

    @Override
    public void onResponse(String result) {
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), BaseResponse.class);
                if (dbProvider !=null){
                    // getJSONObject and getInt throw if data or id is missing. Control then goes
                    // to the catch, so the comment is not saved and the result is null.
                    JSONObject data = object.getJSONObject("data");
                    int id = data.getInt("id");
                    // The server id is written into the same entity that was sent, so the saved
                    // row carries that id.
                    entity.id = id;
                    dbProvider.addComment(entity);
                }

                // When dbProvider is null this is the only effect of a successful reply.
                setResult(baseResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
