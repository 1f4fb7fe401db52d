/*
 * Stored, Parcelable group of RecipeInfo items tagged with an int location. writeToParcel writes
 * id, then location, then the list, and createFromParcel reads them back in that order.
 */
package com.ralsadex.recipe.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

import java.util.ArrayList;

@Table(version = 2)
public class FoodPlazaInfo implements Parcelable{
    @Id(strategy = 3)
    public int id;
    @Column
    public int location;
    @Column
    public ArrayList<RecipeInfo> obj;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(location);
        dest.writeList(obj);
    }

    public static final Creator<FoodPlazaInfo> CREATOR = new Creator<FoodPlazaInfo>() {
    	 
    	    @Override  
         public FoodPlazaInfo createFromParcel(Parcel source) {  
    	    	FoodPlazaInfo info = new FoodPlazaInfo();
             info.id = source.readInt();
             info.location = source.readInt();
             // Reads back the list written by writeList, finding element classes through this
             // class's loader; a list that was null when written comes back as null.
             info.obj = source.readArrayList(FoodPlazaInfo.class.getClassLoader());

             return info;  
         }  
      
         @Override  
         public FoodPlazaInfo[] newArray(int size) {  
             return new FoodPlazaInfo[size];  
         }  
     };
}
