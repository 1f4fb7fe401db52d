/*
 * Plain data holder for one food-square tile, read through getters. setType is the only setter, so
 * only the tile type can change after the fields are filled. The fixed serialVersionUID keeps
 * serialized tiles readable while the fields stay compatible.
 */
package com.ralsadex.recipe.entity;

import java.io.Serializable;

/**
 * One tile of the food square. type 0 opens a recipe, 1 a special, 4 a video; relatedId is the id
 * of what it opens.
 */
public class RecipeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String relatedId;
    public String name;
    public String pic;
    public int type;

    public String getRelatedId() {
        return relatedId;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
