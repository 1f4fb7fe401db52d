/*
 * Uploads an image file to a file server whose URL carries the list of image sizes wanted, chosen
 * by the type passed to the constructor. getURL picks the size list, and getPostFiles sends a
 * temporary image made from the file under the key "file". parse then sets the raw reply text as
 * the result.
 */
package com.ralsadex.recipe.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.utils.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadImageProtocol extends NewPostEntityProvider<String> {

	private static final String TAG = UploadImageProtocol.class
			.getSimpleName();

	private static final String IMAGE_SIZE_L = "480x350";

	private static final String IMAGE_SIZE_M = "720x520";

	private static final String IMAGE_SIZE_S1 = "306x146";
	
	private static final String IMAGE_SIZE_S2 = "460x220";
	
	private static final String IMAGE_SIZE_SQUARE = "200x200"; 
	
	private static final String INTERVAL_STRING = ",";
	
    private static final String FILE_SERVER_URL = "http://upload.example/FileUpLoadServlet?imgType=recipe&size=";

	/**
	 * Two sizes joined by the comma separator: "720x520,480x350".
	 */
	private static final String DEFAULT_SIZE = IMAGE_SIZE_M + INTERVAL_STRING
			+ IMAGE_SIZE_L;
	
	/**
	 * Values for type. Only 0 and 1 are matched exactly; every other value, 2 included, takes the
	 * last branch in getURL.
	 */
	public static final int UPLOAD_IMAGE_SIZE_MAIN = 0;
	
	public static final int UPLOAD_IMAGE_SIZE_SIMPLE = 1;
	
	public static final int UPLOAD_IMAGE_SIZE_STEPS = 2;
	
	private int type = 0;

	private BaseResponse baseResponse;

	private Gson gson = new Gson();

	private File mUploadImage;

	public UploadImageProtocol(File file, int type,
			IProviderCallback<String> callback) {
		super(callback);
		this.type = type;
		mUploadImage = file;
	}

	@Override
	public String getURL() {
		String size;
		// Example: type 1 gives a URL ending in size=200x200, type 2 or 7 gives
		// size=460x220,306x146, and type 0 gives size=720x520,480x350.
		if(type == UPLOAD_IMAGE_SIZE_MAIN){
			size = DEFAULT_SIZE;
		}else if(type == UPLOAD_IMAGE_SIZE_SIMPLE){
			size = IMAGE_SIZE_SQUARE;
		}else{
			size = IMAGE_SIZE_S2+INTERVAL_STRING+IMAGE_SIZE_S1;
		}
		// The assembled string goes through HostNameResolver.resovleURL before it is returned.
		return HostNameResolver.resovleURL(FILE_SERVER_URL + size);
	}

	@Override
	public boolean supportPost() {
		return true;
	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}

	@Override
	public int parse(HttpEntity entity) {
		// -1 means an empty body or a read failure; 0 means a non-empty body was set as the
		// result.
		int mErrorCode = -1;
		try {
			byte[] mResultBytes = EntityUtils.toByteArray(entity);
			String jsonStr = new String(mResultBytes, "utf-8");
			if (TextUtils.isEmpty(jsonStr)) {
				NLog.d(TAG, "can not get the backcall msg!");
			} else {
				mErrorCode = 0;
				// Here the raw body is the result, not a code. parse does not call onResponse, so
				// the String callback gets the whole reply text.
				setResult(jsonStr);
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
	public Map<String, File> getPostFiles() {
		Map<String, File> params = new HashMap<String, File>(1);
		final String path = mUploadImage.getAbsolutePath();
		final File tempFile = ImageUtils.createTempImageFile(path,
				FileUtils.getPathName(path));
		params.put("file", tempFile);
		return params;
	}

	@Override
	public boolean supportDesencrypt() {
		// Returns false, unlike UploadHeadProtocol, which returns true for this hook.
		return false;
	}

	@Override
	public void onResponse(String response) {
		if (!StringUtils.isEmpty(response)) {
			try {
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
