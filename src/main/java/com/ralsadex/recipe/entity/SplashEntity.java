/*
 * Stores a splash entry as a local table row at table version 2, with an int @Id and three long
 * time fields alongside the url, name and status Strings.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

@Table(version = 2)
public class SplashEntity {
    @Id(strategy = 3)
    public int id;
    @Column
    public long createTime;
    @Column
    public long endTime;
    @Column
    public long beginTime;
    @Column
    public String url;
    @Column
    public String name;
    @Column
    public String status;
}
