/*
 * Saves and reads food type categories in their own table of the recipe database through the
 * framework entity manager.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.FoodType;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类数据库接口
 */
public class ClassificationDbProvider {
    EntityManager<FoodType> entityManager = EntityManagerFactory.getInstance(AppApplication.getContext(), 2, "recipe", null, null).getEntityManager(FoodType.class, "recipe_classification_tbl");

    public void save(ArrayList<FoodType> foodType) {
        // A null list is ignored; otherwise every item is saved or updated in one call.
        if (null != foodType) {
            entityManager.saveOrUpdateAll(foodType);
        }
    }

    public List<FoodType> findbyAll() {
        return entityManager.findAll();
    }
}
