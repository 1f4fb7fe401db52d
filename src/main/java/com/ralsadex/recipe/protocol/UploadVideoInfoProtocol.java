/*
 * Registers a video file with the file server before any block is sent. getParams sends the file's
 * md5 as fileUniqueId, with its name and totalSize, all read from the shared UploadFile when the
 * request is built. onResponse parses the reply into a VideoInfoEntity and passes it to the
 * callback, or passes null if parsing fails.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.recipe.entity.VideoInfoEntity;
import com.ralsadex.recipe.uploader.UploadFile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers a video with the file server before its blocks are sent. The file is known by its md5.
 */
public class UploadVideoInfoProtocol extends NewPostEntityProvider<VideoInfoEntity> {
    /**
     * Only read here; UploadVideoBlockProtocol reads the same fields for each block.
     */
    private UploadFile uploadFile;
    private VideoInfoEntity baseResponse;

    public UploadVideoInfoProtocol(UploadFile uploadFile, IProviderCallback<VideoInfoEntity> callback) {
        super(callback);
        this.uploadFile = uploadFile;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return HostNameResolver.resovleURL(UrlConfig.FILE_PROTOCOL_HOST + "uploadVideoInfo");
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Every block request later sends this md5 as its fileUniqueId, so it must not change
        // between registering and uploading.
        paramsMap.put("fileUniqueId", uploadFile.md5);
        paramsMap.put("name", uploadFile.name);
        // Sent as a decimal string, e.g. a 10 MiB file gives "10485760".
        paramsMap.put("totalSize", String.valueOf(uploadFile.totalSize));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                // Parsing into a JSONObject first makes text that is not a JSON object throw, so
                // the catch sets null.
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), VideoInfoEntity.class);
                setResult(baseResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the block request, supportDesencrypt is not overridden here, so the base provider's
     * default applies.
     */
    @Override
    public boolean supportPost() {
        return true;
    }
}
