/*
 * Sends search and detail protocols to the test backend and checks what their callbacks receive.
 * Reply records the outcome, and its of method sends on the calling thread and drains the main
 * looper, so the callback has run before the test reads data or failed. setUp starts the backend
 * before every test.
 */
package com.ralsadex.recipe.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.recipe.TestBackend;
import com.ralsadex.recipe.entity.MenuDetailItem;
import com.ralsadex.recipe.entity.SearchResponse;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Read protocols against the stand-in server: what they hand their callback is what the server
 * computed from its seed and the request.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadProtocolsTest {

    /** What a protocol handed to its callback (delivered on the main looper); used by other tests. */
    public static class Reply<T> implements IProviderCallback<T> {
        /**
         * data holds the last success result. failed holds a failure code and stays null
         * otherwise, which lets a test tell an empty success from an error.
         */
        public T data;
        public Integer failed;
        public boolean done;

        public void onSuccess(T result) {
            data = result;
            done = true;
        }

        public void onFailed(int code, String msg, Object extra) {
            failed = code;
            done = true;
        }

        public void onCancel() {
            done = true;
        }

        /** Sends on this thread and runs the main looper until the callback has been called. */
        public Reply<T> of(NewPostEntityProvider<T> protocol) {
            // done is cleared first, so a Reply reused for a second send, as in the search test,
            // cannot pass on the earlier call's flag.
            done = false;
            protocol.send(true);
            // The callback is delivered on the main looper, so the looper must be drained before
            // done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no callback", done);
            return this;
        }
    }

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void searchFiltersByTheKeyAndPagesByOffsetAndLimit() {
        Reply<SearchResponse> reply = new Reply<SearchResponse>();
        SearchProtocol search = new SearchProtocol(0, 1, reply);
        search.fullText = "baking";
        // With key "baking" and limit 1, count reports both matches (2) but one row comes back per
        // page. Offset 1 gives the other row, and together the two pages must be the two baking
        // recipes, in either order.
        String first = reply.of(search).data.data.get(0).name;
        assertEquals(2, reply.data.count);
        assertEquals(1, reply.data.data.size());
        search.offset = 1;
        String second = reply.of(search).data.data.get(0).name;
        assertEquals(new HashSet<String>(Arrays.asList("Milk bread", "Sponge cake")),
                new HashSet<String>(Arrays.asList(first, second)));
    }

    @Test
    public void anUnknownRecipeIdGivesNoDetail() {
        Reply<MenuDetailItem> reply = new Reply<MenuDetailItem>();
        // An unknown id ends in success with null data rather than onFailed, so failed stays null.
        assertNull(reply.of(new MenuDetailProtocol("999999", reply)).data);
        assertNull(reply.failed);
    }
}
