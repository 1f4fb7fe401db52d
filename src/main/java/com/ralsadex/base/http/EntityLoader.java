/*
 * Connects an EntityProvider to an HttpLoader. load reads the params, byte entities, files, POST
 * flag and encryption flag from the provider and starts the request. The callback then passes the
 * outcome to the provider's parse, onSuccess, onError or onCancel. The provider must also be a
 * PostEntityProvider, because the constructor casts it.
 */
package com.ralsadex.base.http;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpEntity;

public class EntityLoader implements AbortableInternetLoader {

	HttpLoader mListLoader;

	final PostEntityProvider mProvider;

	public EntityLoader(EntityProvider provider) {
		// A provider that is not a PostEntityProvider throws ClassCastException here. The URL is
		// read only once, so later changes to the provider's URL are not seen.
		mProvider = (PostEntityProvider) provider;
		mListLoader = new HttpLoader(provider.getURL());
		mListLoader.setCallback(mLoadCallback);
	}

	@Override
	public boolean load() {
		return load(false);
	}

	public boolean load(boolean isSync) {
		// Cancels any running request first, because HttpLoader refuses a new load while its state
		// is still BEGIN or LOADING.
		mListLoader.cancel();
		Map<String, String> params = mProvider.getParams();
		Map<String, byte[]> postEntities = mProvider.getPostEntities();
		Map<String, File> postFiles = mProvider.getPostFiles();
		boolean encrypt = mProvider.supportDesencrypt();
		return isSync ? mListLoader.syncload(params, postEntities, postFiles,
				mProvider.supportPost(), encrypt) : mListLoader.load(params,
				postEntities, postFiles, mProvider.supportPost(), encrypt);
	}

	@Override
	public void cancel() {
		mListLoader.cancel();
	}

	private HttpLoader.LoadCallback mLoadCallback = new HttpLoader.LoadCallback() {

		@Override
		public void onLoaded(int err, HttpEntity response, int statusCode) {
			// Success needs both a transport code of 0 and a parse result of 0. A non-zero parse
			// code goes to onError together with the HTTP status, and the loader's code -5 is
			// treated as a cancel.
			if (err == 0 && response != null) {
				int parseRet = mProvider.parse(response);
				if (parseRet == 0) {
					mProvider.onSuccess();
				} else {
					mProvider.onError(parseRet, statusCode);
				}
			} else if (err == -5) {
				// 请求被取消
				mProvider.onCancel();
			} else {
				mProvider.onError(err, statusCode);
			}
		}
	};

}
