/*
 * A stored recipe-category row with id, category name and image, exposing getters over public
 * fields.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

/**
 * 菜谱分类. The server id is the table key.
 */
@Table(version = 2)
public class FoodType {
    @Id(strategy = 3)
    public int id;
    @Column
    public String category;
    @Column
    public String image;

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }
}
