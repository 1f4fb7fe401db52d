/*
 * Public-field record for one followed account, carrying profile text, follower and like counters,
 * and int flags such as isAttention and isPraise.
 */
package com.ralsadex.recipe.entity;

public class AttentionEntity {
    public String nickName;
    public String attentionAccount;
    public String signature;
    public String image;
    public int fans;
    public int attention;
    public int isAttention;
    public String gender;
    public String city;
    public String job;
    public String emotion;
    public String hobby;
    public int attentionType;
    public String age;
    public int isPraise;
    public int likes;
}
