/*
 * Checks AsynTaskManager's offline queue against StubServer. A like and a comment queued while
 * signed in reach the server and read back through MenuDetailProtocol. A send that fails waits out
 * its backoff and goes through once the shadow clock passes it, and a task queued during that wait
 * is not lost. A stored task row still sends its parameters. Failure comes from a route on
 * /cnshow/common/like that drops the connection while likeDown is set and counts every attempt.
 */
package com.ralsadex.recipe.asynprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.MenuDetailComDataEntity;
import com.ralsadex.recipe.entity.MenuDetailItem;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.CommentProtocol;
import com.ralsadex.recipe.protocol.LikeProtocol;
import com.ralsadex.recipe.protocol.MenuDetailProtocol;
import com.ralsadex.recipe.protocol.ReadProtocolsTest.Reply;
import com.ralsadex.recipe.protocol.UpdateAccountProtocol;
import com.ralsadex.stub.server.State;
import com.ralsadex.stub.server.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The offline queue: queued writes reach the server in order, and a send that fails stays queued
 * and is sent again by the retry rule.
 */
@RunWith(RobolectricTestRunner.class)
public class AsynTaskManagerTest {

    /** Sends to common/like fail (the connection is dropped) while this is set. */
    private static volatile boolean likeDown;
    /**
     * Counts every request to the like route, failed or not; the retry checks read it.
     */
    private static final AtomicInteger likeAttempts = new AtomicInteger();
    /**
     * The server outlives each test and keeps its routes, so the route is added only once per JVM.
     */
    private static boolean routed;

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        if (!routed) {
            routed = true;
            // While sends work it returns false and the server's usual like handling runs. While
            // down it closes the exchange and returns true, so the client sees a dropped
            // connection.
            server.route("/cnshow/common/like", (StubServer.Route) request -> {
                likeAttempts.incrementAndGet();
                if (!likeDown) {
                    return false;
                }
                request.exchange.close();
                return true;
            });
        }
    }

    private void signIn(String account) {
        AccountEntity entity = new AccountEntity();
        entity.account = account;
        // Signs in by setting the account directly, with a token the server issued for that name.
        entity.ssoToken = server.issueToken(account);
        AccountManager.getInstance().setDate(entity);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 800 rounds with a 25 ms sleep each, about 20 s, draining the main looper every
        // round.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static LikeProtocol like(String recipeId) {
        LikeProtocol like = new LikeProtocol();
        like.action = 1;
        // Every like here uses the same action and correlationType, so state.liked(account, 1, id)
        // can find it.
        like.correlationId = recipeId;
        like.correlationType = 1;
        return like;
    }

    @Test
    public void aQueuedLikeAndCommentReachTheServerAndAreReadBack() throws Exception {
        signIn("alice");
        CommentProtocol comment = new CommentProtocol();
        comment.correlationType = 1;
        comment.entity = new CommentEntity();
        comment.entity.correlationId = "102";
        // Padded with spaces, while the read-back expects the content trimmed.
        comment.entity.content = " Hand pulled, great ";
        comment.entity.localId = "local-1";
        AsynTaskManager.getInstance().submitTask(like("102"));
        AsynTaskManager.getInstance().submitTask(comment);
        final State state = server.state();
        // Waits for the comment only. It was queued after the like, and the queue sends in order.
        waitFor("the comment", () -> !state.commentsOf(1, "102").isEmpty());

        Reply<MenuDetailItem> detail = new Reply<MenuDetailItem>();
        // Read back as alice through the real detail protocol, after both writes have landed.
        MenuDetailItem item = detail.of(new MenuDetailProtocol("102", detail)).data;
        assertEquals(1, item.isLike);
        boolean readBack = false;
        for (MenuDetailComDataEntity posted : item.comment) {
            // Any of the recipe's comments may be this one; it must match alice's account and the
            // trimmed text.
            readBack |= "alice".equals(posted.account) && "Hand pulled, great".equals(posted.content);
        }
        assertTrue(readBack);
    }

    /**
     * Signed in as `account`, delivers a like of `delivered`, then queues a like of `failing` while
     * sends fail, until that task waits for its delayed retry. Sends work again on return.
     */
    private State likeUntilItWaitsForItsRetry(String account, String delivered, String failing) throws Exception {
        signIn(account);
        final State state = server.state();
        // A delivered task resets the failure count that the backoff is computed from.
        AsynTaskManager.getInstance().submitTask(like(delivered));
        waitFor("a first like", () -> state.liked(account, 1, delivered));
        likeDown = true;
        // Reset so that only attempts for the failing task are counted.
        likeAttempts.set(0);
        AsynTaskManager.getInstance().submitTask(like(failing));
        // Up to MAX_RETRY_TIME failures are retried at once; after the fourth the task waits
        // 4 x BASE_DELAY_MILLIS. (The HTTP client may itself repeat each dropped request.)
        waitFor("the retries to stop", () -> {
            // Settled once the count is above zero and unchanged across a 2 s sleep, meaning the
            // task has stopped retrying at once.
            int n = likeAttempts.get();
            Thread.sleep(2000);
            return n > 0 && n == likeAttempts.get();
        });
        // Sends work again, but the task still waits on the shadow clock.
        likeDown = false;
        return state;
    }

    @Test
    public void aFailedSendStaysQueuedAndIsSentAgainAfterTheBackoff() throws Exception {
        State state = likeUntilItWaitsForItsRetry("bob", "103", "104");
        int sent = likeAttempts.get();

        // Moves the shadow clock to 1 s short of the wait. If the base were 10 s, that is 39 s of
        // 40 s, and no send may follow yet.
        ShadowSystemClock.advanceBy(Duration.ofMillis(4 * AsynTaskManager.BASE_DELAY_MILLIS - 1000));
        // Gives the queue's thread time to send, were it to send early.
        Thread.sleep(300);
        assertEquals(sent, likeAttempts.get());
        assertFalse(state.liked("bob", 1, "104"));

        // The last second passes the delay, and exactly one more attempt must deliver the like.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        waitFor("the like", () -> state.liked("bob", 1, "104"));
        assertEquals(sent + 1, likeAttempts.get());
    }

    @Test
    public void aTaskSubmittedWhileAFailedOneWaitsForItsRetryLeavesBothSent() throws Exception {
        State state = likeUntilItWaitsForItsRetry("dave", "101", "102");

        // The new task must not take the place of the one waiting for its delayed retry.
        AsynTaskManager.getInstance().submitTask(like("103"));
        // Both the waiting task and the new one must reach the server.
        waitFor("both likes", () -> state.liked("dave", 1, "102") && state.liked("dave", 1, "103"));
    }

    @Test
    public void aTaskStoredBeforeARestartIsSentWithItsParameters() throws Exception {
        signIn("carol");
        UpdateAccountProtocol update = new UpdateAccountProtocol(null);
        update.signature = "Broth every Sunday";
        AsyncProviderTask task = new AsyncProviderTask(update);
        // store() runs before the row is saved; the reloaded row has no provider object and must
        // still send the signature.
        task.store();
        // Opens the 'useraccount' database at version 1 to write the task row directly.
        EntityManager<AsyncProviderTask> rows = EntityManagerFactory
                .getInstance(RuntimeEnvironment.getApplication(), 1, "useraccount", null, null)
                .getEntityManager(AsyncProviderTask.class, null);
        rows.saveOrUpdate(task);

        // What AsynTaskManager reads back after a restart: the row, without the provider object.
        AsyncProviderTask reloaded = rows.findFirst(
                Selector.create().where(WhereBuilder.create("taskId", "=", task.taskId)));
        reloaded.send();
        State.User carol = server.state().user("carol");
        assertEquals("Broth every Sunday", carol.signature);
        // No age is set on the protocol here, yet after the send the server must hold '45' for
        // carol.
        assertEquals("45", carol.age);
    }
}
