package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's WeiboMultiMessage (com.sina.weibo.sdk.api): the text and the
 * image of one post.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
