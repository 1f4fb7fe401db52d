/*
 * Plain comment record for a recipe detail reply; it has CommentEntity's fields except status and
 * has no Parcelable support.
 */
package com.ralsadex.recipe.entity;

public class MenuDetailComDataEntity {
    public String correlationId;
    public String account;
    public String nickName;
    public String content;
    public int id;
    public long createTime;
    public String image;
    public int parentCommentId;
    public String toAccount;
    public String toNickName;
    public String localId;
}
