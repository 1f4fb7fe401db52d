/*
 * Uploads a head image file by post and reports the reply's code as a String. getPostFiles builds
 * a temporary image from the file through ImageUtils and sends it under the key "file". parse
 * reads the reply body and, when it is non-empty, hands it to onResponse, which sets the result.
 */
package com.ralsadex.recipe.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.utils.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadHeadProtocol extends NewPostEntityProvider<String> {

	private String TAG = UploadHeadProtocol.class.getSimpleName();

	private BaseResponse baseResponse;

	private Gson gson = new Gson();

	/**
	 * This is the source image. It is not posted itself; only the temporary file that
	 * ImageUtils.createTempImageFile builds from its path is posted.
	 */
	private File mFile;

	public UploadHeadProtocol(File file, IProviderCallback<String> callback) {
		super(callback);
		mFile = file;
	}

	@Override
	public String getURL() {
		return UrlConfig.getUpLoadHeadURL();
	}

	@Override
	public Map<String, File> getPostFiles() {
		Map<String, File> params = new HashMap<String, File>(1);
		// mFile must be non-null here, because its path is read without a check.
		final String path = mFile.getAbsolutePath();
		final File tempFile = ImageUtils.createTempImageFile(path,
				FileUtils.getPathName(path));
		params.put("file", tempFile);
		return params;
	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}

	@Override
	public boolean supportPost() {
		return true;
	}

	@Override
	public boolean supportDesencrypt() {
		// Returns true here, while UploadImageProtocol returns false for the same hook.
		return true;
	}

	@Override
	public int parse(HttpEntity entity) {
		// Returns -1 when the body is empty or reading fails, and 0 for any non-empty body. A
		// non-empty body is logged and passed to onResponse, which sets the result.
		int mErrorCode = -1;
		try {
			byte[] mResultBytes = EntityUtils.toByteArray(entity);
			String jsonStr = new String(mResultBytes, "utf-8");
			if (TextUtils.isEmpty(jsonStr)) {
				NLog.d(TAG, "can not get the backcall msg!");
			} else {
				mErrorCode = 0;
				NLog.v(TAG, "jsonStr is %s", jsonStr);
				onResponse(jsonStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mErrorCode;
	}

	@Override
	public Map<String, byte[]> getPostEntities() {
		return null;
	}

	@Override
	public void onResponse(String response) {
		if (!StringUtils.isEmpty(response)) {
			try {
				// The code is read from the JSON reply and rendered with StringUtils.toString. A
				// reply that is not a JSON object sets null.
				JSONObject obj = new JSONObject(response);
				baseResponse = gson.fromJson(obj.toString(), BaseResponse.class);
				setResult(StringUtils.toString(baseResponse.code));
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}

	}

}
