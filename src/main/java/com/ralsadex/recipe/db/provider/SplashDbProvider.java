/*
 * Persists SplashEntity rows in recipe_splash_tb through the framework EntityManager set up in the
 * constructor. save upserts a list, findAll returns every row and deleteAll clears the table.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.SplashEntity;

import java.util.List;

public  class SplashDbProvider {
    EntityManager<SplashEntity> entityManager;
    public SplashDbProvider() {
        EntityManagerFactory factory = EntityManagerFactory.getInstance(
                AppApplication.getContext(), 2,
                "recipe", null, null);
        entityManager = factory.getEntityManager(SplashEntity.class,
                "recipe_splash_tb");
    }

    /**
     * A null list is ignored rather than passed to the manager.
     */
    public void save(List<SplashEntity> work) {
        if (null != work) {
            entityManager.saveOrUpdateAll(work);
        }
    }

    public List<SplashEntity> findAll() {
        return entityManager.findAll();
    }

    public void deleteAll() {
        entityManager.deleteAll();
    }

}
