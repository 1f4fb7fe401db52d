package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat share SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg): a shared web
 * page link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
