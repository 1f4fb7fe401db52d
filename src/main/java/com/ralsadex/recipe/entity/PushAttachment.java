/*
 * Holds a profile-like record attached to a PushPtoPMessage, with createTime as a long and gender
 * and status as ints.
 */
package com.ralsadex.recipe.entity;

public class PushAttachment {
	public long id;
	public String account;
	public String nickName;
	public int gender;
	public String signature;
	public String type;
	public String hobby;
	public int status;
	public String city;
	public String job;
	public long createTime;
}
