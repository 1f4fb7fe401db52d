/*
 * One recipe detail result: the recipe object, its comments and likes, a share URL, counters, and
 * isCollect, isBought and isLike flags.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class MenuDetailItem {
	public MenuDetailObjEntity obj;
    public ArrayList<MenuDetailComDataEntity> comment;
    public ArrayList<MenuDetailLikeDataEntity> like;
    public String shareUrl;
    public int isCollect;
    public int likeTotalCount;
    public int commentTotalCount;
    public int isBought;
    public int isLike;
}
