package com.ralsadex.update.http;

/**
 * Jsonobject接收数据使用此接口.
 * 
 */
public interface JsonProvider extends HttpProvider, JsonParser {
  
}
