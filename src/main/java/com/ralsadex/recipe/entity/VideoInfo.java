/*
 * Database entity for one group of the video list: the framework stores the id, the location
 * number and the list of VideoEntity items as columns of a versioned table.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

import java.util.ArrayList;

/**
 * One group of the video list, placed by location.
 */
@Table(version = 2)
public class VideoInfo {
    @Id(strategy = 3)
    public int id;
    @Column
    public int location;
    @Column
    public ArrayList<VideoEntity> obj;
}
