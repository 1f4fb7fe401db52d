/*
 * Builds one detail model from either of two server responses, so a detail screen can read the
 * like list, counts, flags, account, share link and item text fields in one shape. Each
 * constructor copies the fields it needs and then calls fillEmptyObject, which leaves the like
 * list and account non-null.
 */
package com.ralsadex.recipe.ui.activities.girldetail;

import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.MenuDetailLikeDataEntity;
import com.ralsadex.recipe.entity.ShowGirlDetailItem;
import com.ralsadex.recipe.entity.VideoEntityV4Response;

import java.util.ArrayList;
import java.util.List;

public class CommonData {

	public  List<MenuDetailLikeDataEntity> like;// "like":List<MenuDetailLikeDataEntity>
	public int likeTotalCount;
	public boolean isCollected;
	public  boolean islike;
	public  AccountEntity account;// "account" : AccountEntity
	public String id;
	public String name;
	public String shareUrl;
	public String desc;
	public String img;
	public String address;
	/**
	 * Reads only the first entry of response.data, so data must hold at least one element; the
	 * account and share link come from the response itself, not from that entry.
	 */
	public CommonData(VideoEntityV4Response response){
		VideoEntityV4Response.DataEntity dataEntity=response.data.get(0);
		this.like=dataEntity.like;
		this.likeTotalCount=dataEntity.likeTotalCount;
		this.account=response.account;
		this.id = dataEntity.obj.id;
		this.name = dataEntity.obj.name;
		this.img=dataEntity.obj.picUrl;
		// Any nonzero isLike or isCollect counts as true, so 1 and 2 both give true and only 0
		// gives false.
		this.islike=dataEntity.isLike==0?false:true;
		this.isCollected=dataEntity.isCollect==0?false:true;
		this.shareUrl=response.share;
		this.desc=dataEntity.obj.description;
		this.address=dataEntity.obj.address;
		fillEmptyObject();
		
	}
	
	/**
	 * Swaps a null like list or account for empty objects so readers can use them without null
	 * checks.
	 */
	private void fillEmptyObject() {
		if (like == null) {
			like = new ArrayList<MenuDetailLikeDataEntity>();
		}
		if (account == null) {
			account = new AccountEntity();
		}
	}
	/**
	 * This item carries no account object, so one is assembled from the matching fields of obj.
	 */
	public CommonData(ShowGirlDetailItem response){
		this.like=response.like;
		this.likeTotalCount=response.likeTotalCount;
		this.name = response.obj.name;
		this.islike=response.isLike==0?false:true;
		this.isCollected=response.isCollect==0?false:true;
		//account
		this.account=new AccountEntity();
		account.gender =  response.obj.gender;
		account.signature = response.obj.signature;
		account.emotion = response.obj.emotion;
		account.nickName = response.obj.nickName;
		account.attention = response.obj.attention;
		account.account = response.obj.account;
		account.age = response.obj.age;
		account.fans = response.obj.fans;
		account.image = response.obj.image;
		account.city = response.obj.city;
		
		this.shareUrl=response.share;
		this.desc=response.obj.description;
		this.id = response.obj.id;
		this.img = response.obj.img;
		this.address=response.obj.address;
		fillEmptyObject();
	}
}
