/*
 * Uploads one block of a video to the file server. getParams describes the block by its file id
 * (the md5), its offset (uploadSize) and its length (BlockBuff.length). getPostEntities carries
 * the block's bytes, and onResponse parses the reply into a VideoInfoEntity for the callback. All
 * of these read the shared UploadFile when the request is built, so uploadSize and BlockBuff must
 * already describe the block to send.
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
 * Sends one block of the video (uploadFile.BlockBuff, read from offset uploadSize) as the byte part
 * "file". The reply's currentProgress is the number of bytes the server now holds.
 */
public class UploadVideoBlockProtocol extends NewPostEntityProvider<VideoInfoEntity> {
    /**
     * Only read here, never written; the same object also feeds UploadVideoInfoProtocol.
     */
    private UploadFile uploadFile;
    private VideoInfoEntity baseResponse;

    public UploadVideoBlockProtocol(UploadFile uploadFile, IProviderCallback<VideoInfoEntity> callback) {
        super(callback);
        this.uploadFile = uploadFile;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return HostNameResolver.resovleURL(UrlConfig.FILE_PROTOCOL_HOST + "uploadVideoBlock");
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The same md5 that UploadVideoInfoProtocol registers, which ties this block to that file.
        paramsMap.put("fileUniqueId", uploadFile.md5);
        // offset and length place the block in the file: uploadSize 131072 with a 65536-byte
        // buffer sends offset "131072" and length "65536".
        paramsMap.put("offset", String.valueOf(uploadFile.uploadSize));
        paramsMap.put("length", String.valueOf(uploadFile.BlockBuff.length));
        return paramsMap;
    }

    @Override
    public Map<String, byte[]> getPostEntities() {
        Map<String, byte[]> params = new HashMap<String, byte[]>(1);
        // The map holds the buffer itself, not a copy, so BlockBuff must not be refilled while
        // this request is still being built or sent.
        params.put("file", uploadFile.BlockBuff);
        return params;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                // The reply is parsed as a JSONObject first, so text that is not a JSON object
                // throws and ends in setResult(null) before Gson sees it.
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

    @Override
    public boolean supportDesencrypt() {
        return false;
    }
}
