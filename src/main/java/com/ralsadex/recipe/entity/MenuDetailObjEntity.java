/*
 * Recipe body in a detail reply, with name, author, images, cook and serves text, a description,
 * and lists of ingredient rows and step items.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;

public class MenuDetailObjEntity {
	/**
	 * 美食名称
	 */
	public String name;
	public String account;
	/**
	 * 美食图片
	 */
	public String image;
	public String id;
	public long createTime;
	public String cook;
	public String mainImg;
	/**
	 * 美食材料
	 */
	public ArrayList<MenuDetailFoodsItem> ingredients;
	/**
	 * 美食做法
	 */
	public ArrayList<MenuDetailStepItem> directions;
	public String description;
	public String serves;
	public String nickName;
}
