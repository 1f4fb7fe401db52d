/*
 * Keeps a user's recipe drafts in two places. A shared index of DraftEntity rows marks full
 * recipes as type 0 and simple recipes as type 1, and a separate store for each type holds the
 * full data. A save writes both places. A delete removes the index row and uses the type to pick
 * the store to clear. findAll reads only the index. All three providers are built for the account
 * that AccountManager returns at construction time.
 */
package com.ralsadex.recipe.ui.activities.user;

import com.ralsadex.recipe.db.provider.DraftDbProvider;
import com.ralsadex.recipe.db.provider.UserDraftDbProvider;
import com.ralsadex.recipe.db.provider.UserSimpleDraftDbProvider;
import com.ralsadex.recipe.entity.DetailRecipe;
import com.ralsadex.recipe.entity.DraftEntity;
import com.ralsadex.recipe.entity.SimpleDetailRecipe;
import com.ralsadex.recipe.manager.AccountManager;

import java.util.List;

public class UserDraftDbHelper {
    private DraftDbProvider mDraftDbProvider;
    private UserDraftDbProvider mUserDraftDbProvider;
    private UserSimpleDraftDbProvider mUserSimpleDraftDbProvider;

    public UserDraftDbHelper() {
        mDraftDbProvider = new DraftDbProvider(AccountManager.getInstance().getAccount());
        mUserDraftDbProvider = new UserDraftDbProvider(AccountManager.getInstance().getAccount());
        mUserSimpleDraftDbProvider = new UserSimpleDraftDbProvider(AccountManager.getInstance().getAccount());
    }

    public void save(DetailRecipe detailRecipe) {
        // A null recipe is ignored. The index row is written before the full recipe.
        if (detailRecipe == null || mDraftDbProvider == null)
            return;
        // 类型 0：菜谱草稿
        mDraftDbProvider.save(new DraftEntity(detailRecipe.getUuid(), 0,
                detailRecipe.getCreatTime(), detailRecipe.getDetailName(), detailRecipe.getDescribe()));
        mUserDraftDbProvider.save(detailRecipe);

    }

    /**
     * The index row for a simple draft gets an empty name, since only a description is stored for
     * it.
     */
    public void save(SimpleDetailRecipe detailRecipe) {
        if (detailRecipe == null || mDraftDbProvider == null)
            return;
        // 类型 1：简易菜谱草稿
        mDraftDbProvider.save(new DraftEntity(detailRecipe.getUuid(), 1,
                detailRecipe.getCreatTime(), "", detailRecipe.getDescription()));
        mUserSimpleDraftDbProvider.save(detailRecipe);

    }

    public List<DraftEntity> findAll() {
        return mDraftDbProvider.findAll();
    }

    public void delete(String uuid, int type) {
        if (mDraftDbProvider == null || mUserDraftDbProvider == null || mUserSimpleDraftDbProvider == null)
            return;
        mDraftDbProvider.deleteById(uuid);
        // The index row is removed for any type, but only types 0 and 1 also clear a typed store.
        // A type of 2 would delete the index row alone.
        if (type==0){
            mUserDraftDbProvider.deleteById(uuid);
        }
        else if (type==1){
            mUserSimpleDraftDbProvider.deleteById(uuid);
        }

    }

    public void delete(List<DraftEntity> list) {
        // Only entities marked as checked are deleted, each through delete(uuid, type). An empty
        // list does nothing.
        if (list.isEmpty()) return;
        for (DraftEntity entity : list) {
            if (entity.isCheck())
                delete(entity.getUuid(),entity.getType());
        }
    }
}
