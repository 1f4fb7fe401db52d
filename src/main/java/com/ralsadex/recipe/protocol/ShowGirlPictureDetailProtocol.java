/*
 * Fetches one picture-detail record by id and delivers the first item of the reply's data list,
 * with the reply's share value copied onto it. getParams sends only the id, and onResponse logs
 * the raw reply before parsing it directly with Gson.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.entity.ShowGirlDetailItem;
import com.ralsadex.recipe.entity.ShowGirlDetailResponse;

import java.util.HashMap;
import java.util.Map;

public class ShowGirlPictureDetailProtocol extends NewPostEntityProvider<ShowGirlDetailItem> {

	private static final String tag = "ShowGirlPictureDetailProtocol";

	private Gson gson = new Gson();

	private ShowGirlDetailResponse mMenuDetailResponse;

	private String id;

	public ShowGirlPictureDetailProtocol(String id,
			IProviderCallback<ShowGirlDetailItem> callback) {
		super(callback);
		this.id = id;
	}

	@Override
	public String getURL() {
		return UrlConfig.getShowGirlDetailURL();
	}

	@Override
	public Map<String, String> getParams() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", id);
		return paramsMap;
	}

	@Override
	public void onResponse(String response) {
		NLog.d(tag, response);
		if (!StringUtils.isEmpty(response)) {
			try {
				mMenuDetailResponse = gson.fromJson(response,
						ShowGirlDetailResponse.class);
				// A null reply object, or a data list that is absent or empty, sets no result, so
				// nothing is reported rather than null. Only an exception inside the try reports
				// null.
				if (mMenuDetailResponse != null
						&& mMenuDetailResponse.data != null
						&& !mMenuDetailResponse.data.isEmpty()) {
					ShowGirlDetailItem item = mMenuDetailResponse.data.get(0);
					// share is held on the response wrapper, not on each item, so it is copied
					// onto the item that is returned.
					item.share = mMenuDetailResponse.share;
					setResult(item);
				}
			} catch (Exception e) {
				setResult(null);
				e.printStackTrace();
			}
		}

	}

}
