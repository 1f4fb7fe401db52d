/*
 * Keeps discover items in the recipe_discover_tb table through the framework EntityManager,
 * obtained once in the constructor from the shared "recipe" database. Paging loads every row and
 * slices the list in memory.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.DiscoverInfo;

import java.util.ArrayList;
import java.util.List;

public class DiscoverProvider {

	EntityManager<DiscoverInfo> entityManager;
	
	public DiscoverProvider() {
		super();
		entityManager = EntityManagerFactory.getInstance(AppApplication.getContext(), 2,"recipe", null, null).getEntityManager(DiscoverInfo.class, "recipe_discover_tb");
	}
	
	/**
	 * A null list is ignored; any other list is handed to saveAll.
	 */
	public void saveOrUpdateAll(ArrayList<DiscoverInfo> infos){
		if(null != infos)
			entityManager.saveAll(infos);
	}
	
	public void deleteAll(){
		entityManager.deleteAll();
	}
	
	public void saveOrUpdate(DiscoverInfo discoverInfo){
		if(null != discoverInfo)
			entityManager.saveOrUpdate(discoverInfo);
	}
	
	/**
	 * The page of size rows that starts at row spNumber, in stored order.
	 */
	public List<DiscoverInfo> findAll(int spNumber,int size){
		List<DiscoverInfo> all = entityManager.findAll();
		// Both bounds are clamped to the row count. With 25 rows, findAll(20, 10) gives rows 20 to
		// 24 and findAll(30, 10) gives an empty list. The result is a subList view of the loaded
		// list.
		return all.subList(Math.min(spNumber, all.size()), Math.min(spNumber + size, all.size()));
	}

}
