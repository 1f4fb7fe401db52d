/*
 * Holds one timeline entry with its poster's account, nickName and image, the entry's media
 * fields, and its location as double longitude and latitude.
 */
package com.ralsadex.recipe.entity;

/**
 * 展示时光
 */

public class ShareTimelineV4Item {
    public String share;
    public int id;
    public String account;
    public String image;
    public String nickName;
    public String name;
    public String description;
    public String img;
    public String thumbnail;
    public String address;
    public double longitude;
    public double latitude;
    public int videoId;
    public int type;
    public int userType;
    public int status;
    public String createTime;
    public int visitNumber;

    @Override
    public String toString() {
        // Lists all eighteen fields in declaration order, wrapping String values in single quotes
        // and printing numbers bare, so a null String shows as 'null'; for example id 7 with name
        // null gives ShareTimelineV4Item{share='...', id=7, ..., name='null', ...}. A field added
        // to the class appears here only if a matching line is added.
        return "ShareTimelineV4Item{" +
                "share='" + share + '\'' +
                ", id=" + id +
                ", account='" + account + '\'' +
                ", image='" + image + '\'' +
                ", nickName='" + nickName + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", img='" + img + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", address='" + address + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", videoId=" + videoId +
                ", type=" + type +
                ", userType=" + userType +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", visitNumber=" + visitNumber +
                '}';
    }
}
