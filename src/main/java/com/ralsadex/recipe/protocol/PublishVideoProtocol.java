/*
 * Registers an uploaded video with the server. Every request parameter is read from the UploadFile
 * given to the constructor. onResponse parses the reply into a VideoInfoEntity, keeps it in
 * baseResponse and passes it to setResult. Like PublishRecipeProtocol, the class overrides
 * supportPost to return true.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.VideoInfoEntity;
import com.ralsadex.recipe.uploader.UploadFile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PublishVideoProtocol extends NewPostEntityProvider<VideoInfoEntity> {
    /**
     * getParams reads this object each time it is called, so changes made to it beforehand are
     * what gets sent. A null uploadFile makes getParams throw a NullPointerException.
     */
    private UploadFile uploadFile;
    private VideoInfoEntity baseResponse;

    public PublishVideoProtocol(UploadFile uploadFile, IProviderCallback<VideoInfoEntity> callback) {
        super(callback);
        this.uploadFile = uploadFile;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getUploadVideoURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("description", uploadFile.describation);
        // videoTime is converted to its text form before it goes into the map.
        paramsMap.put("duration", uploadFile.videoTime + "");
        // The address is domain and key joined directly, with no separator added; for example,
        // "a/" and "b" give "a/b". A null part becomes the text "null" under Java string
        // concatenation.
        paramsMap.put("sourceUrl", uploadFile.domain + uploadFile.key);
        paramsMap.put("name", uploadFile.name);
        paramsMap.put("location", uploadFile.loaction);
        paramsMap.put("picUrl", uploadFile.picUrl);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), VideoInfoEntity.class);
                setResult(baseResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean supportPost() {
        return true;
    }
}
