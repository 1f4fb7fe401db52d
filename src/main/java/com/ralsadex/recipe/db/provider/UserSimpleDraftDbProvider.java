/*
 * Stores SimpleDetailRecipe drafts in simple_recipe_draft_tb, with the factory built from the
 * account string rather than "recipe". Saving one draft replaces any row with the same uuid, and
 * saving a list replaces the table. Reads fetch by uuid or list all rows ordered by dbId, and
 * delete removes only the checked entries.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.SimpleDetailRecipe;

import java.util.List;

/**
 *	简单食谱草稿本
 */
public  class UserSimpleDraftDbProvider {
    EntityManager<SimpleDetailRecipe> entityManager;

    public UserSimpleDraftDbProvider(String account) {
        EntityManagerFactory factory = EntityManagerFactory.getInstance(
                AppApplication.getContext(), 2,
                account, null, null);
        entityManager = factory.getEntityManager(SimpleDetailRecipe.class,
                "simple_recipe_draft_tb");
    }

    /**
     * Removing the old row by uuid before saving keeps at most one draft per uuid through this
     * path.
     */
    public void save(SimpleDetailRecipe work) {
        if (null != work) {
            deleteById(work.getUuid());
            entityManager.save(work);
        }
    }

    /**
     * Clears every draft first, so the list becomes the complete set; an empty list leaves the
     * table empty.
     */
    public void save(List<SimpleDetailRecipe> work) {
        if (null != work) {
            entityManager.deleteAll();
            entityManager.saveAll(work);
        }
    }

    public SimpleDetailRecipe find(String uuid) {
        Selector selector = Selector.create();
        WhereBuilder whereBuilder = WhereBuilder.create();
        whereBuilder.and("uuid", "=", uuid);
        selector.where(whereBuilder);

        return entityManager.findFirst(selector);
    }

    public List<SimpleDetailRecipe> findAll() {
        Selector selector = Selector.create();
        // Sorted on dbId; Selector defines which direction the true flag picks.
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
	 * Only entries with isCheck() true are deleted, each by its uuid; an empty list does nothing.
	 */
	public void delete(List<SimpleDetailRecipe> cloudRecipes) {
		if(!cloudRecipes.isEmpty()){
			for(SimpleDetailRecipe detailRecipe:cloudRecipes){
				if(detailRecipe.isCheck()){
					deleteById(detailRecipe.getUuid());
				}
			}
		}
		
	}
}
