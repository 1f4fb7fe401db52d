/*
 * Stores the user's works in the recipe_myworks_tb table of a database chosen by the account
 * string, so each account keeps separate rows. A bulk save replaces all rows, a single save adds
 * one row, and lookups go by id.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.MyWorksEntity;

import java.util.List;

public class MyWorksProvider {

	EntityManager<MyWorksEntity> entityManager;

	public MyWorksProvider(String account) {
		super();
		this.entityManager = EntityManagerFactory.getInstance(AppApplication
				.getContext(), 2, account, null, null).getEntityManager(
				MyWorksEntity.class, "recipe_myworks_tb");
	}

	/**
	 * Unlike the single-draft save in DraftDbProvider, this deletes no earlier row with the same
	 * id before saving.
	 */
	public void save(MyWorksEntity work) {
		if (work != null) {
			entityManager.save(work);
		}
	}
	
	public void save(List<MyWorksEntity> works) {
		if (works != null) {
			// Old rows are cleared first, so after this call the table holds exactly the given
			// list.
			entityManager.deleteAll();
			entityManager.saveAll(works);
		}
	}
	
	/**
	 * Only the first row whose id column equals the given id is returned.
	 */
	public MyWorksEntity find(String id) {
		Selector selector = Selector.create();
		WhereBuilder wherebuilder = WhereBuilder.create();
		wherebuilder.and("id", "=", id);
		selector.where(wherebuilder);
		return entityManager.findFirst(selector);
	}
	
	public List<MyWorksEntity> findAll() {
		Selector selector = Selector.create();
		selector.orderBy("dbId", true);
		return entityManager.findAll(selector);
	}

	public void deleteAll() {
		entityManager.deleteAll();
	}
}
