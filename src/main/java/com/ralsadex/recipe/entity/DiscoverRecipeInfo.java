/*
 * Stored, Parcelable record holding a flat subset of DiscoverInfo's fields: author account, name
 * and description, image fields, address with longitude and latitude, recipeId, type codes and a
 * createTime string. It has no counters and no nested lists. writeToParcel and
 * CREATOR.createFromParcel handle the same fourteen fields in the same order, with each int,
 * string and double matched to its read call. Both sides must change together.
 */
package com.ralsadex.recipe.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

@Table(version = 2)
public class DiscoverRecipeInfo implements Parcelable{
    @Id(strategy = 3)
    public int id;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(account);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(img);
        dest.writeString(address);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(recipeId);
        dest.writeInt(type);
        dest.writeInt(userType);
        dest.writeInt(status);
        dest.writeString(createTime);
    }

    public static final Creator<DiscoverRecipeInfo> CREATOR = new Creator<DiscoverRecipeInfo>() {
    	 
    	    @Override  
         public DiscoverRecipeInfo createFromParcel(Parcel source) {  
             // Fields come back strictly in write order; reading one out of place would shift
             // every value after it.
             DiscoverRecipeInfo info = new DiscoverRecipeInfo();
             info.id = source.readInt();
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

             return info;  
         }  
      
         @Override  
         public DiscoverRecipeInfo[] newArray(int size) {  
             return new DiscoverRecipeInfo[size];  
         }  
     };
}
