/*
 * Like record from a recipe detail reply.
 */
package com.ralsadex.recipe.entity;

public class MenuDetailLikeDataEntity {
	public String correlationId;
	public String account;
	public String nickName;
	public String image;
	public int id;
	public long createTime;
	public String status;
	/**
	 * Sets the strings to empty and createTime to 0; id stays 0 and status stays null.
	 */
	public MenuDetailLikeDataEntity(){
		account = "";
		nickName = "";
		image = "";
		createTime = 0;
		correlationId = "";
	}
}
