/*
 * Public-field record for one follower's profile, counters, and int flags isAttention, isFans and
 * isPraise.
 */
package com.ralsadex.recipe.entity;

public class FansEntity {
    public String nickName;
    public String fansAccount;
    public String signature;
    public String image;
    public int fans;
    public int attention;
    public int isAttention;
    public int isFans;
    public String gender;
    public String city;
    public int attentionType;
    public String age;
    public String emotion;
    public int isPraise;
    public int likes;
}
