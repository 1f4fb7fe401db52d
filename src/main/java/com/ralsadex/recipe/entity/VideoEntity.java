/*
 * Carries one video's ids, name, picture, duration, the videoUrls with low, high and super
 * variants, and sourceUrl, and implements Parcelable so instances can pass through an Android
 * Parcel. writeToParcel and the CREATOR's createFromParcel read and write the same thirteen fields
 * in the same sequence; duration sits near the end rather than in declaration order, and both
 * sides have to keep it there.
 */
package com.ralsadex.recipe.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoEntity implements Parcelable {
    //视频专用的类
    public String placeId;
    public String id;
    public String name;
    public String picUrl;
    public String duration;
    public int type;
    public String videoUrls;
    public String descripton;
    public int isCollect;
    public String lowVideoUrls;
    public String highVideoUrls;
    public String superVideoUrls;
    public String sourceUrl;

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven Strings and two ints: type goes after picUrl, isCollect after descripton, and
     * duration after superVideoUrls. The flags argument arg1 is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeString(placeId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(picUrl);
        dest.writeInt(type);
        dest.writeString(videoUrls);
        dest.writeString(descripton);
        dest.writeInt(isCollect);
        dest.writeString(lowVideoUrls);
        dest.writeString(highVideoUrls);
        dest.writeString(superVideoUrls);
        dest.writeString(duration);
        dest.writeString(sourceUrl);
    }

    public static final Parcelable.Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }

        // Reads each field in the exact write sequence; because a Parcel carries no field names,
        // moving one read, such as duration, would give every later field the wrong value.
        @Override
        public VideoEntity createFromParcel(Parcel source) {
            VideoEntity info = new VideoEntity();
            info.placeId = source.readString();
            info.id = source.readString();
            info.name = source.readString();
            info.picUrl = source.readString();
            info.type = source.readInt();
            info.videoUrls = source.readString();
            info.descripton = source.readString();
            info.isCollect = source.readInt();
            info.lowVideoUrls = source.readString();
            info.highVideoUrls = source.readString();
            info.superVideoUrls = source.readString();
            info.duration = source.readString();
            info.sourceUrl = source.readString();
            return info;
        }
    };
}
