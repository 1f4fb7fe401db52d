/*
 * Caches food plaza entries in the recipe_foodPlaza_tb table of the shared "recipe" database. save
 * replaces the whole table with the given list, while a null list leaves the table unchanged.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.FoodPlazaInfo;

import java.util.List;

public class FoodPlazaDbProvider {

	EntityManager<FoodPlazaInfo> entityManager;
	
	public FoodPlazaDbProvider() {
		super();
		entityManager = EntityManagerFactory.getInstance(
				AppApplication.getContext(), 2, "recipe", null, null)
				.getEntityManager(FoodPlazaInfo.class, "recipe_foodPlaza_tb");
	}

	public void save(List<FoodPlazaInfo> foodPlaza){
		if(null != foodPlaza){
			//先删除建
			entityManager.deleteAll();
			entityManager.saveOrUpdateAll(foodPlaza);
		}
	}
	
	public List<FoodPlazaInfo> findAll(){
		return entityManager.findAll();
	}
}
