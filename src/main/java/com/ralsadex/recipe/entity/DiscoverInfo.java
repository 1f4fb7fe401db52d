/*
 * Entry in a discovery feed, holding the post's text and images, location coordinates, like and
 * comment counters, and nested CommentEntity and LikeEntity lists. It is annotated for table
 * storage and is Parcelable so it can travel inside an Android Parcel. writeToParcel writes
 * twenty-six fields in a fixed order, and CREATOR.createFromParcel reads them back one for one.
 * Adding, removing or reordering a field means editing both methods in step, or every later value
 * is misread.
 */
package com.ralsadex.recipe.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

import java.util.ArrayList;

@Table(version = 2)
public class DiscoverInfo implements Parcelable{
    @Id(strategy = 3)
    public int id;
    @Column
    public int isLike;
    @Column
    public int isCollect;
    @Column
    public int likeTotalCount;
    @Column
    public int commentTotalCount;
    @Column
    public String share;
    @Column
    public String account;
    @Column
    public String image;
    @Column
    public String name;
    @Column
    public String description;
    @Column
    public String img;
    @Column
    public String address;
    @Column
    public double longitude;
    @Column
    public double latitude;
    @Column
    public String recipeId;
    @Column
    public int type;
    @Column
    public int userType;
    @Column
    public int status;
    @Column
    public String createTime;
    @Column
    public String nickName;
    @Column
    public ArrayList<CommentEntity> comment;
    @Column
    public ArrayList<LikeEntity> like;
    @Column
    public String thumbnail;
    @Column
    public String recipeName;
    @Column
    public int recipeType;
    @Column
    public int videoId;

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isLike);
        dest.writeInt(isCollect);
        dest.writeInt(likeTotalCount);
        dest.writeInt(commentTotalCount);
        dest.writeString(share);
        dest.writeString(account);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(img);
        dest.writeString(address);
        // Coordinates are written as doubles and must be read with readDouble in the same
        // position.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(recipeId);
        dest.writeInt(type);
        dest.writeInt(userType);
        dest.writeInt(status);
        dest.writeString(createTime);
        dest.writeString(nickName);
        // writeList stores each element through writeValue, so the Parcelable CommentEntity and
        // LikeEntity items are written by their own writeToParcel. A null list is written as a
        // marker and reads back as null.
        dest.writeList(comment);
        dest.writeList(like);
        dest.writeString(thumbnail);
        dest.writeString(recipeName);
        dest.writeInt(recipeType);
        dest.writeInt(videoId);
    }

    public static final Creator<DiscoverInfo> CREATOR = new Creator<DiscoverInfo>() {
    	 
    	    @Override  
         public DiscoverInfo createFromParcel(Parcel source) {  
             DiscoverInfo info = new DiscoverInfo();
             info.id = source.readInt();
            info.isLike = source.readInt();
             info.isCollect = source.readInt();
             info.likeTotalCount = source.readInt();
             info.commentTotalCount = source.readInt();
             info.share = source.readString();
             info.account = source.readString();
             info.image = source.readString();
             info.name = source.readString();
             info.description = source.readString();
             info.img = source.readString();
             info.address = source.readString();
             info.longitude = source.readDouble();
             info.latitude = source.readDouble();
            info.recipeId = source.readString();
             info.type = source.readInt();
            info.userType = source.readInt();
             info.status = source.readInt();
            info.createTime = source.readString();
             info.nickName = source.readString();
            // The class loader passed here is used to find the CREATOR of each stored element
            // class. readArrayList returns a raw list, so the element types depend entirely on
            // what writeToParcel wrote.
            info.comment = source.readArrayList(DiscoverInfo.class.getClassLoader());
            info.like = source.readArrayList(DiscoverInfo.class.getClassLoader());
            info.thumbnail = source.readString();
            info.recipeName = source.readString();
            info.recipeType = source.readInt();
            info.videoId = source.readInt();

             return info;  
         }  
      
         @Override  
         public DiscoverInfo[] newArray(int size) {  
             return new DiscoverInfo[size];  
         }  
     };
}
