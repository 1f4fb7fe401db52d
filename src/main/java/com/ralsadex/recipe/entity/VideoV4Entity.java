/*
 * Adds ingredients and tag to the video fields of VideoEntity, as a separate Parcelable class
 * rather than a subclass. Because writeToParcel appends the two extra Strings after sourceUrl, the
 * first thirteen values in its parcel match VideoEntity's layout, and reading such a parcel with
 * VideoEntity.CREATOR would leave the final two Strings unread.
 */
package com.ralsadex.recipe.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoV4Entity implements Parcelable {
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
     * ingredients and tag exist only in this class, not in VideoEntity.
     */
    public String ingredients;
    public String tag;

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This starts with the same parcel layout as VideoEntity, with duration after superVideoUrls,
     * as 11 Strings and 2 ints, followed by ingredients and tag.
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
        dest.writeString(ingredients);
        dest.writeString(tag);
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild instances, so it has to stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<VideoV4Entity> CREATOR = new Creator<VideoV4Entity>() {
        @Override
        public VideoV4Entity[] newArray(int size) {
            return new VideoV4Entity[size];
        }

        // Reads fifteen values in write order: duration is read twelfth, after superVideoUrls, and
        // ingredients and tag come last. A new field has to be added at the same position in both
        // this method and writeToParcel.
        @Override
        public VideoV4Entity createFromParcel(Parcel source) {
            VideoV4Entity info = new VideoV4Entity();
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
            info.ingredients = source.readString();
            info.tag = source.readString();
            return info;
        }
    };
}
