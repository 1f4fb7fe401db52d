/*
 * Holds one search result; duration stays a String, while doneNumber, likeNumber and the long
 * createTime are numeric.
 */
package com.ralsadex.recipe.entity;

public class SearchEntity {
    public String name;
    public String id;
    public String picUrl;
    public String duration;
    public String mainImg;
    public String nickname;
    public String mainIngres;
    public String description;
    public int doneNumber;
    public int likeNumber;
    public long createTime;
}
