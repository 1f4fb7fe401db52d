/*
 * Wraps a code, msg, share String and one AccountEntity with a list of DataEntity items. Each
 * DataEntity nests a like total, int isLike and isCollect flags, one ObjEntity and a like list.
 */
package com.ralsadex.recipe.entity;

import java.util.ArrayList;
import java.util.List;

public class VideoEntityV4Response {
    public int code;
    public String msg;
    public String share;
    public AccountEntity account;
    public ArrayList<DataEntity> data;

    /**
     * DataEntity is a static nested class, so it can be created without an outer
     * VideoEntityV4Response instance.
     */
    public static class DataEntity {
        public int likeTotalCount;
        public int isLike;
        public int isCollect;
        public ObjEntity obj;
        public List<MenuDetailLikeDataEntity> like;

        /**
         * ObjEntity keeps every video field as a String except createTime, which is a long.
         */
        public static class ObjEntity {
            public String id;
            public String duration;
            public String address;
            public String superVideoUrls;
            public String highVideoUrls;
            public String videoUrls;
            public String description;
            public String sourceUrl;
            public String lowVideoUrls;
            public String name;
            public String source;
            public String status;
            public long createTime;
            public String tags;
            public String ingredients;
            public String account;
            public String picUrl;
        }
    }
}
