/*
 * Database-mapped record of one video upload, in which only fields marked @Column are stored. The
 * unmarked fields, such as cover URL, duration, key, block buffer and domain, live in memory and
 * are filled during the upload. uploadSize and totalSize are byte counts that are compared to
 * decide completion, and uploadState follows the codes in the trailing comment.
 */
package com.ralsadex.recipe.uploader;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

@Table(version = 2)
public class UploadFile {

    @Id(strategy = 3)
    private int dbId;
    @Column
    public String videoPath;
    @Column
    public String md5;
    @Column
    public long uploadSize;
    @Column
    public long totalSize;
    /*using save video*/
    public String picUrl;
    public int rotation;
    public long videoTime;
    /*upload Info*/
    public String key;
    public byte[] BlockBuff;
    public String domain;
    @Column
    public String uploadID;
    @Column
    public String name;
    @Column
    public String describation;
    @Column
    public String loaction;
    @Column
    public int uploadState = 0;
    /* -1 删除， 0正常 1 上传失败2 上传中 3上传完成 4取消上传 */
}
