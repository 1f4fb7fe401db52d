/*
 * Drives the account and message managers against a test backend. A token the server issues signs
 * a user in through LoginProtocol. GetAccountInfoProtocol then returns the server's profile for
 * that user, and MessagesManager's unread count must match the messages the server holds for them.
 * The second test installs an account whose token the server never issued and expects the account
 * sync to sign the user out. Both rely on results arriving on the main looper, which
 * runMainLooperUntil drives.
 */
package com.ralsadex.recipe.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.protocol.GetAccountInfoProtocol;
import com.ralsadex.recipe.protocol.LoginProtocol;
import com.ralsadex.recipe.protocol.ReadProtocolsTest.Reply;
import com.ralsadex.recipe.sync.SyncAccountFactory;
import com.ralsadex.stub.server.State;
import com.ralsadex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in to the recipe server with an SSO token, and what the managers do with the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Polls up to 200 rounds, sleeping 25 ms and then draining the main looper each time, which
     * caps the wait near 5 seconds. It returns without failing when time runs out, leaving the
     * caller's assertion to report the failure.
     */
    private static void runMainLooperUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSignedInUserGetsHisAccountAndHisUnreadMessageCount() throws Exception {
        StubServer server = TestBackend.start();
        String token = server.issueToken("dave");
        Reply<AccountEntity> login = new Reply<AccountEntity>();
        login.of(new LoginProtocol("dave", token, "YOUR_APP_ID", "YOUR_APP_KEY", login));
        // As BaseActivity does: the SSO token is kept with the account.
        login.data.ssoToken = token;
        AccountManager.getInstance().loginSuccess(RuntimeEnvironment.getApplication(), login.data);
        assertTrue(AccountManager.getInstance().isLogin());

        // With the session in place, the account info must be the signed-in user's, with the nick
        // name the server state holds for dave.
        Reply<AccountEntity> info = new Reply<AccountEntity>();
        info.of(new GetAccountInfoProtocol(info));
        assertEquals("dave", info.data.account);
        assertEquals(server.state().user("dave").nickName, info.data.nickName);

        server.state().notify("carol", "dave", 6, 0, "0", "Hello Dave");
        // The expected count comes from the server's own message list, read under its lock, and
        // counts every message addressed to dave, not only the one just sent.
        int unread = 0;
        synchronized (server.state()) {
            for (State.Message m : server.state().messages) {
                unread += "dave".equals(m.to) ? 1 : 0;
            }
        }
        final MessagesManager messages = MessagesManager.getInstance();
        messages.setMsgOffset(0);
        messages.checkNewMessage();
        // The count is read only after the looper has been polled, so the asserted value is the
        // one delivered there.
        runMainLooperUntil(() -> messages.getNewMessage() > 0);
        assertEquals(unread, messages.getNewMessage());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSignsTheUserOut() throws Exception {
        TestBackend.start();
        AccountEntity stale = new AccountEntity();
        stale.account = "dave";
        stale.ssoToken = "revoked";
        // setDate installs the account without any server call; the server never issued the token
        // "revoked".
        AccountManager.getInstance().setDate(stale);
        SyncAccountFactory.generatorSyncAccount().updateUserInfo();
        // The sign-out is not expected to be done when updateUserInfo returns, so the loop polls
        // until isLogin turns false or the cap passes.
        runMainLooperUntil(() -> !AccountManager.getInstance().isLogin());
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
