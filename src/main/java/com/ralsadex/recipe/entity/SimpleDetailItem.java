/*
 * Holds one detail record with like and comment totals, int isLike and isCollect flags, the
 * SimpleDetailObjEntity in obj, and comment and like lists.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class SimpleDetailItem {

    public int likeTotalCount;
    public int isLike;
    public int commentTotalCount;
    public int isCollect;
    public String shareUrl;
    public SimpleDetailObjEntity obj;
    public ArrayList<MenuDetailComDataEntity> comment;
    public ArrayList<MenuDetailLikeDataEntity> like;

}
