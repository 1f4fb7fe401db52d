/*
 * One like on a post, made Parcelable so it can be written into a Parcel, including inside
 * DiscoverInfo's like list. writeToParcel writes eight fields in order, and CREATOR reads them
 * back in that same order, so any change must touch both.
 */
package com.ralsadex.recipe.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeEntity implements Parcelable{
    public int id;
    public String account;
    public String image;
    public int status;
    public String createTime;
    public String correlationId ;
    public String nickName;
    public String localId;


    public static final Creator<LikeEntity> CREATOR = new Creator<LikeEntity>() {
        @Override
        public LikeEntity createFromParcel(Parcel source) {
            LikeEntity info = new LikeEntity();
            info.id = source.readInt();
            info.account = source.readString();
            info.image = source.readString();
            info.status = source.readInt();
            // createTime is a String here, unlike the long in CommentEntity, so it is read with
            // readString to match its write.
            info.createTime = source.readString();
            info.correlationId = source.readString();
            info.nickName = source.readString();
            info.localId = source.readString();

            return info;
        }

        @Override
        public LikeEntity[] newArray(int size) {
            return new LikeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(account);
        dest.writeString(image);
        dest.writeInt(status);
        dest.writeString(createTime);
        dest.writeString(correlationId);
        dest.writeString(nickName);
        dest.writeString(localId);
    }
}
