package com.ralsadex.update.http;

/**
 * StringEntity接收数据使用此接口，返回string
 * 
 */
public interface EntityProvider extends HttpProvider, EntityParser {
 
}
