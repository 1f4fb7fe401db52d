/*
 * Combines code, msg and totalCount with two lists: ShareTimeAdvertiseItem banners in bannerList
 * and ShareTimelineV4Item entries in data.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示时光接口V4数据结构
 */

public class ShareTimeV4Response {
    public int code;
    public String msg;
    public int totalCount;
    public List<ShareTimeAdvertiseItem> bannerList;
    public ArrayList<ShareTimelineV4Item> data;
}
