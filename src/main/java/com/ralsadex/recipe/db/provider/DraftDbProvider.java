/*
 * Stores drafts in the draft_tb table of a database chosen by the account string passed to the
 * constructor, so each account sees its own drafts. Drafts are keyed by uuid: saving one replaces
 * any stored draft with the same uuid, and saving a list replaces the whole table.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.DraftEntity;

import java.util.List;

public class DraftDbProvider {
	
	EntityManager<DraftEntity> entityManager;
	
	public DraftDbProvider(String account) {
		super();
		this.entityManager = EntityManagerFactory.getInstance(AppApplication
				.getContext(), 2, account, null, null).getEntityManager(
				DraftEntity.class, "draft_tb");
	}

	public void save(DraftEntity work) {
		if (work != null) {
			// Deleting first keeps at most one row per uuid, so saving an edited draft overwrites
			// the stored copy instead of adding another.
			deleteById(work.getUuid());
			entityManager.save(work);
		}
	}
	
	public void save(List<DraftEntity> works) {
		if (works != null) {
			// Old rows are cleared so the table ends up holding exactly the given list.
			entityManager.deleteAll();
			entityManager.saveAll(works);
		}
	}
	
	public DraftEntity find(String uuid) {
		Selector selector = Selector.create();
		WhereBuilder wherebuilder = WhereBuilder.create();
		wherebuilder.and("uuid", "=", uuid);
		selector.where(wherebuilder);
		return entityManager.findFirst(selector);
	}
	
	public List<DraftEntity> findAll() {
		Selector selector = Selector.create();
		selector.orderBy("dbId", true);
		return entityManager.findAll(selector);
	}
	
	public void deleteAll() {
		entityManager.deleteAll();
	}
	
	public void deleteById(String uuid) {
		WhereBuilder wherebuilder = WhereBuilder.create("uuid", "=", uuid);
		entityManager.delete(wherebuilder);
	}
	
	/**
	 * Removes only the drafts whose isCheck() is true, with one delete per uuid; unchecked drafts
	 * stay.
	 */
	public void delete(List<DraftEntity> works) {
		if (!works.isEmpty()) {
			for (DraftEntity recipe : works) {
				if (recipe.isCheck()) {
					deleteById(recipe.getUuid());
				}
			}
		}
	}
	
}
