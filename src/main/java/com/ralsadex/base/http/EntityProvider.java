package com.ralsadex.base.http;

/**
 * EntityLoader的数据提供者，提供请求参数并解析返回的数据
 */
public interface EntityProvider extends HttpProvider, EntityParser {

}
