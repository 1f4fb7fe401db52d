/*
 * Stores DetailRecipe drafts in recipe_draft_tb. The EntityManager factory is built from the
 * account string where the other providers pass "recipe". Saving one draft replaces any draft with
 * the same uuid, while saving a list replaces the whole table. Reads fetch one draft by uuid or
 * list all of them ordered by dbId.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.DetailRecipe;

import java.util.List;

public  class UserDraftDbProvider {
    EntityManager<DetailRecipe> entityManager;

    public UserDraftDbProvider(String account) {
        EntityManagerFactory factory = EntityManagerFactory.getInstance(
                AppApplication.getContext(), 2,
                account, null, null);
        entityManager = factory.getEntityManager(DetailRecipe.class,
                "recipe_draft_tb");
    }

    /**
     * Deleting by uuid first means this path leaves at most one row per uuid.
     */
    public void save(DetailRecipe work) {
        if (null != work) {
            deleteById(work.getUuid());
            entityManager.save(work);
        }
    }

    /**
     * Clears the table before saving, so the list becomes the full draft set; an empty list leaves
     * it empty.
     */
    public void save(List<DetailRecipe> work) {
        if (null != work) {
            entityManager.deleteAll();
            entityManager.saveAll(work);
        }
    }

    /**
     * findFirst returns a single match for the uuid, whatever the manager gives when none exists.
     */
    public DetailRecipe find(String uuid) {
        Selector selector = Selector.create();
        WhereBuilder whereBuilder = WhereBuilder.create();
        whereBuilder.and("uuid", "=", uuid);
        selector.where(whereBuilder);

        return entityManager.findFirst(selector);
    }

    public List<DetailRecipe> findAll() {
        Selector selector = Selector.create();
        selector.orderBy("dbId", true);
        return entityManager.findAll(selector);
    }

    public void deleteAll() {
        entityManager.deleteAll();
    }

    public void deleteById(String id) {
        WhereBuilder wherebuilder = WhereBuilder.create("uuid", "=", id);
        entityManager.delete(wherebuilder);
    }

	/**
	 * Deletes only entries whose isCheck() is true, one deleteById each; an empty list does
	 * nothing.
	 */
	public void delete(List<DetailRecipe> cloudRecipes) {
		if(!cloudRecipes.isEmpty()){
			for(DetailRecipe detailRecipe:cloudRecipes){
				if(detailRecipe.isCheck()){
					deleteById(detailRecipe.getUuid());
				}
			}
		}
		
	}
}
