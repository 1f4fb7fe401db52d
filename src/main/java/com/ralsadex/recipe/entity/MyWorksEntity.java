/*
 * Holds one of the user's works as a row in a local table through the framework's @Table, @Id and
 * @Column annotations, at table version 2, with each public field marked @Column mapped to a
 * column.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

@Table(version = 2)
public class MyWorksEntity {
    @Id(strategy = 3)
    public int dbId;
    @Column
    public String id;
    @Column
    public String description;
    @Column
    public String img;
    @Column
    public String image;
    @Column
    public String name;
    @Column
    public int type;
    @Column
    public String account;
    @Column
    public String userType;
    @Column
    public String status;
    @Column
    public long createTime;
    @Column
    public String recipeId;
    @Column
    public String videoId;
    @Column
    public boolean isCheck;
    @Column
    public double longitude;
    @Column
    public double latitude;
    @Column
    public String address;
    @Column
    public String videoSource;
}
