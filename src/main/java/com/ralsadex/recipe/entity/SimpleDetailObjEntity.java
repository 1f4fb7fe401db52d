/*
 * Holds seven String fields for a detail object, including both image and img.
 */
package com.ralsadex.recipe.entity;

public class SimpleDetailObjEntity {

    public String name;
    public String image;
    public String id;
    public String account;
    public String description;
    public String nickName;
    public String img;
}
