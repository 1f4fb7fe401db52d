/*
 * Reads one application meta-data value from the manifest through MetaDataReader.
 */
package com.ralsadex.base.utils;

import android.content.Context;

import com.ralsadex.account.sdk.network.MetaDataReader;

public class ContextUtils {

	/**
	 * 读取AndroidManifest.xml中application下的meta-data，不存在时返回null
	 */
	public static String getMetaData(Context context, String key) {
		return MetaDataReader.readMetaData(context, key);
	}
}
