/*
 * Holds the detail object's fields, mostly as Strings: longitude, latitude, age and gender are
 * text here, while fans, attention and type are ints and createTime is a long. Callers that need
 * numbers from the String fields have to parse them.
 */
package com.ralsadex.recipe.entity;

public class ShowGirlDetailObjEntity {

    public int fans;
    public String gender;
    public int attention;
    public String emotion;
    public String image;
    public String job;
    public String longitude;
    public String latitude;
    public String id;
    public String userType;
    public String nickName;
    public String account;
    public String address;
    public String thumbnail;
    public String recipeId;
    public String age;
    public String status;
    public String signature;
    public int type;
    public String hobby;
    public String description;
    public long createTime;
    public String name;
    public String city;
    public String img;
}
