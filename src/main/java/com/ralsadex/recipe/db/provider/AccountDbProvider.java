/*
 * Stores account entities in the account table of the recipe database through the framework entity
 * manager, keeping one row per account name.
 */
package com.ralsadex.recipe.db.provider;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.AccountEntity;

import java.util.List;

public class AccountDbProvider {
    /**
     * Uses the same database name and version as ClassificationDbProvider, each with its own
     * table.
     */
    EntityManager<AccountEntity> entityManager = EntityManagerFactory.getInstance(AppApplication.getContext(), 2, "recipe", null, null).getEntityManager(AccountEntity.class, "recipe_account_tbl");

    public void saveOrUpdate(AccountEntity data) {
        if (null != data) {
            // Fresh server entities carry no dbId; dropping the account's old row keeps one row per
            // account, so findById does not return a stale first row.
            entityManager.delete(WhereBuilder.create("account", "=", data.getAccount()));
            entityManager.saveOrUpdate(data);
        }
    }

    /**
     * Scans every stored row in memory and returns the first whose account equals the argument;
     * returns null when the table is empty or nothing matches.
     */
    public AccountEntity getAccount(String account) {
        List<AccountEntity> accountList = entityManager.findAll();
        if (null != accountList && accountList.size() != 0) {
            for (AccountEntity entity : accountList) {
                if (entity.getAccount().equals(account)) {
                    return entity;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * The id argument is matched against the account column; the first matching row is returned.
     */
    public AccountEntity findById(String id) {
        Selector selector = Selector.create();
        WhereBuilder whereb = WhereBuilder.create();
        whereb.and("account", "=", id);
        selector.where(whereb);
        return entityManager.findFirst(selector);
    }

    public void deleteAll() {
        entityManager.deleteAll();
    }
}
