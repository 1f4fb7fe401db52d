/*
 * Holds one detail record: a like total, int isLike and isCollect flags, the
 * ShowGirlDetailObjEntity in obj and a like list.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class ShowGirlDetailItem {

    public int likeTotalCount;
    public int isLike;
    public int isCollect;
    public String share;
    public ShowGirlDetailObjEntity obj;
    public ArrayList<MenuDetailLikeDataEntity> like;

}
