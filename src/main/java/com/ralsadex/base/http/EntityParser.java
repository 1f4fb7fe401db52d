package com.ralsadex.base.http;

import org.apache.http.HttpEntity;

/**
 * 从HttpEntity里提取数据
 */
public interface EntityParser {
	/**
	 * 解析response，取其里的内容
	 * 
	 * @return 0成功，否则返回失败
	 */
	public int parse(HttpEntity response);
}
