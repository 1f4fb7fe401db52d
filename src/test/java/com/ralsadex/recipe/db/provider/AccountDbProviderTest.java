/*
 * Checks that saving an account entity twice under the same account name leaves one stored record,
 * which findById returns with the later nick name. Each step uses a fresh AccountDbProvider, so
 * the result must come from storage shared between instances, not from one object's fields.
 */
package com.ralsadex.recipe.db.provider;

import static org.junit.Assert.assertEquals;

import com.ralsadex.recipe.entity.AccountEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountDbProviderTest {

    /**
     * Builds an entity carrying only the two fields the server's reply is checked on here.
     */
    private static AccountEntity fromServer(String account, String nickName) {
        AccountEntity entity = new AccountEntity();
        entity.account = account;
        entity.nickName = nickName;
        return entity;
    }

    /**
     * AccountManager saves each entity the server sends (at sign-in and at every refresh); the next
     * start restores the account with findById, which must give the latest one.
     */
    @Test
    public void theAccountRestoredAtStartIsTheLastOneSaved() {
        new AccountDbProvider().saveOrUpdate(fromServer("erin", "Erin"));
        new AccountDbProvider().saveOrUpdate(fromServer("erin", "Erin the baker"));
        assertEquals("Erin the baker", new AccountDbProvider().findById("erin").nickName);
    }
}
