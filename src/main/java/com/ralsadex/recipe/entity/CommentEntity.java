/*
 * Carries one comment and lets Android place it in a Parcel through the Parcelable contract.
 * writeToParcel writes all twelve fields in a fixed order, and CREATOR.createFromParcel reads them
 * back in that same order. The two sequences must change together, or every later value lands in
 * the wrong field. The @Expose marks pick out five fields: correlationId, content,
 * parentCommentId, toAccount and localId. A Gson instance set to honor @Expose serializes and
 * deserializes only those five.
 */
package com.ralsadex.recipe.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class CommentEntity implements Parcelable{
    @Expose
    public String correlationId;
    public String account;
    public String nickName;
    @Expose
    public String content;
    public int status;
    public int id;
    public long createTime;
    public String image;
    @Expose
    public int parentCommentId;
    @Expose
    public String toAccount;
    public String toNickName;
    @Expose
    public String localId;


    /**
     * Rebuilds a comment by reading an int, then strings, a long and more values, mirroring
     * writeToParcel exactly; createTime uses readLong because it was written with writeLong.
     */
    public static final Creator<CommentEntity> CREATOR = new Creator<CommentEntity>() {
        @Override
        public CommentEntity createFromParcel(Parcel source) {
            CommentEntity info = new CommentEntity();
            info.id = source.readInt();
            info.account = source.readString();
            info.image = source.readString();
            info.status = source.readInt();
            info.createTime = source.readLong();
            info.correlationId = source.readString();
            info.content = source.readString();
            info.nickName = source.readString();
            info.parentCommentId = source.readInt();
            info.toAccount = source.readString();
            info.toNickName = source.readString();
            info.localId = source.readString();

            return info;
        }

        @Override
        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(account);
        dest.writeString(image);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeString(correlationId);
        dest.writeString(content);
        dest.writeString(nickName);
        dest.writeInt(parentCommentId);
        dest.writeString(toAccount);
        dest.writeString(toNickName);
        dest.writeString(localId);
    }
}
