/*
 * Stores a special entry both as a local table row, through the framework's @Table, @Id and
 * @Column annotations at table version 2, and as a Parcelable so it can travel in an Android
 * Parcel. writeToParcel and the CREATOR have to handle the same seven fields in the same sequence,
 * one int followed by six Strings.
 */
package com.ralsadex.recipe.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

@Table(version = 2)
public class SpecialEntity implements Parcelable {
    @Id(strategy = 3)
    public int id;
    @Column
    public String name;
    @Column
    public String description;
    @Column
    public String nickName;
    @Column
    public String account;
    @Column
    public String mainImg;
    @Column
    public String image;

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id first as an int, then six Strings, and ignores the flags argument arg1; reordering
     * any write without changing createFromParcel would shift every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(nickName);
        dest.writeString(account);
        dest.writeString(mainImg);
        dest.writeString(image);
    }

    /**
     * Reads id, name, description, nickName, account, mainImg and image in the same order they are written.
     */
    public static final Parcelable.Creator<SpecialEntity> CREATOR = new Creator<SpecialEntity>() {
        @Override
        public SpecialEntity[] newArray(int size) {
            return new SpecialEntity[size];
        }

        @Override
        public SpecialEntity createFromParcel(Parcel source) {
            SpecialEntity info = new SpecialEntity();
            info.id = source.readInt();
            info.name = source.readString();
            info.description = source.readString();
            info.nickName = source.readString();
            info.account = source.readString();
            info.mainImg = source.readString();
            info.image = source.readString();
            return info;
        }
    };

}
