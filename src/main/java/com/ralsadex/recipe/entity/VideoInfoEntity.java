/*
 * Tracks an upload through key, domain, currentProgress and contentLenth, with
 * UPLOAD_STATUS_UPLOADING and UPLOAD_STATUS_FINISH naming values for uploadStatus, separate from
 * the status field.
 */
package com.ralsadex.recipe.entity;

public class VideoInfoEntity {
    public PublishEntity data;
    public String msg;
    public String fileUniqueId;
    public String key;
    public String domain;
    public long currentProgress;
    public int contentLenth;
    public int uploadStatus;
    static final public int UPLOAD_STATUS_UPLOADING = 0;
    static final public int UPLOAD_STATUS_FINISH = 1;
    public int status;
    public long videoTime;
    public String picUrl;
}
