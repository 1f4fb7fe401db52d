package com.ralsadex.base.http;

import com.ralsadex.update.http.Postable;

/**
 * StringEntity接收数据使用此接口,并支持post数据和post文件
 * 
 */
public interface PostEntityProvider extends EntityProvider, Postable, FilePostable {

}
