/*
 * Operations for refreshing account data piece by piece or all together.
 */
package com.ralsadex.recipe.sync;

public interface ISyncAccount {
    public void updateAuthorise();

    public void updateUserInfo();

    public void updateMyWorks();

    public void updateCollection();

    public void updateShoping();

    public void updateAll();
}
