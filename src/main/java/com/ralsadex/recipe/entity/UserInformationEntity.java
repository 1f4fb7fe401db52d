/*
 * Holds a user's profile fields, with id, age, gender, fans, attention and status as ints and
 * every other field, loasLoginTime included, as a String.
 */
package com.ralsadex.recipe.entity;

public class UserInformationEntity{
    public int id;
    public String account;
    public String nickName;
    public String phone;
    public String email;
    public int age;
    public int gender;
    public String signature;
    public String emotion;
    public String job;
    public String hobby;
    public String city;
    public String image;
    public int fans;//粉丝数
    public int attention;//关注人数
    public int status;
    public String loasLoginTime;
}
