/*
 * Profile record for an account that mixes public fields with private fields reached through
 * getters and setters. The public strings start as empty strings and isAttention starts at 0, so
 * they can be read without null checks even if never filled. The private strings stay null until
 * their setters run. attention and fans are strings here, not ints as in AttentionEntity.
 */
package com.ralsadex.recipe.entity;

public class CorlAccountEntity {

	private String gender;
	private String attentionType;
	private String city;
	private String emotion;
	private String job;
	private String age;
	private String hobby;
	private int isPraise;
	private int likes;
	
	public String attentionAccount = "";
	public String nickName = "";
	public String signature = "";
	public String image = "";
	public String attention = "";
	public String fans = "";
	public int isAttention = 0;
	/**
	 * Each setter stores the value as given; no trimming or validation happens here.
	 */
	public void setGender(String gender){
		this.gender = gender;
	}
	public void setAttentionType(String attentionType){
		this.attentionType = attentionType;
	}
	public void setCity(String city){
		this.city = city;
	}
	public void setEmotion(String emotion){
		this.emotion = emotion;
	}
	public void setJob(String job){
		this.job = job;
	}
	public void setAge(String age){
		this.age = age;
	}
	public void setHobby(String hobby){
		this.hobby = hobby;
	}
	public String getGender(){
		return this.gender;
	}
	public String getAttentionType(){
		return this.attentionType;
	}
	public String getCity(){
		return this.city;
	}
	public String getEmotion(){
		return this.emotion;
	}
	public String getJob(){
		return this.job;
	}
	public String getAge(){
		return this.age;
	}
	public String getHobby(){
		return this.hobby;
	}
	/**
	 * isPraise and likes are plain ints that default to 0 until set.
	 */
	public void setIsPraise(int isPraise){
	    this.isPraise = isPraise;
	}
	
	public void setLikes(int likes){
	    this.likes = likes;
	}
	
	public int getIsPraise(){
	    return this.isPraise;
	}
	
	public int getLikes(){
	    return this.likes;
	}
}
