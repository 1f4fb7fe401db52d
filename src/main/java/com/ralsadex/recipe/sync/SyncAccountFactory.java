/*
 * Returns a new SyncAccount, with its own thread pool, on each call.
 */
package com.ralsadex.recipe.sync;

public class SyncAccountFactory {

    public static ISyncAccount generatorSyncAccount() {
        return new SyncAccount();
    }

}
