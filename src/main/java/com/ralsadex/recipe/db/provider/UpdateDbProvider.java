/*
 * Keeps update records in recipe_update_tbl through a framework EntityManager; save upserts one
 * record and findbyAll hands back the first row read.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.UpdateEntity;

import java.util.List;

public class UpdateDbProvider {
    EntityManager<UpdateEntity> entityManager;
    public UpdateDbProvider() {
        EntityManagerFactory factory = EntityManagerFactory.getInstance(
                AppApplication.getContext(), 2,
                "recipe", null, null);
        entityManager = factory.getEntityManager(UpdateEntity.class,
                "recipe_update_tbl");
    }
    public void save(UpdateEntity work) {
        if (null != work) {
            entityManager.saveOrUpdate(work);
        }
    }

    /**
     * Returns the first row from findAll, or null when the manager returns null or an empty list,
     * so callers must handle the no-record case.
     */
    public UpdateEntity findbyAll(){
    	List<UpdateEntity> upList = entityManager.findAll();
    	if(upList==null||upList.size()==0){
    		return null;
    	}else{
    		return upList.get(0);
    	}
    }
}
