/*
 * Holds one banner entry whose order, createdTime and expireTime are all kept as Strings, not
 * numbers.
 */
package com.ralsadex.recipe.entity;

/**
 * 展示时光广告条数据结构
 */

public class ShareTimeAdvertiseItem {
    public String id;
    public String picUrl;
    public String redirectUrl;
    public String bannerName;
    public String createdTime;
    public String order;
    public String expireTime;
    public String remark;

}
