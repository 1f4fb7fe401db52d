/*
 * Drives the SSO web sign-in end to end under Robolectric. Setup resets the SDK's process-wide
 * state, requests NO_UI_AUTH from a plain host activity, and launches WebActivity from the intent
 * the host started. Each test then calls the page bridge as the page's script would, feeds the
 * finished activity's result back through onActivityResult, and checks the callback, the session
 * state and the token cache.
 */
package com.ralsadex.account.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.PreferencesTokenCache;
import com.ralsadex.account.sdk.TokenSource;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionError;
import com.ralsadex.account.sdkapi.SessionStatusCallback;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * The web sign-in as the app asks for it (UiAccountHelper.requestSSOAuth with NO_UI_AUTH), with
 * the page's part played through the "androidaccountsdk" bridge WebActivity registers.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSignInTest {

    /** What the sign-in page hands to onSuccess4Auth. */
    private static final String PAGE_RESULT = "{\"ssotoken\":\"tok-1\",\"username\":\"cook\",\"accountType\":0,"
            + "\"email\":\"cook@mail.example\",\"phone\":\"\",\"verifyStatus\":1,\"expirationDate\":-1,\"headpic\":\"\"}";

    private Activity host;
    private UiAccountHelper helper;
    private final Result result = new Result();
    /**
     * The captured startActivityForResult call; its request code must be handed back to
     * onActivityResult.
     */
    private ShadowActivity.IntentForResult started;
    private WebActivity web;

    /**
     * Records the last token or error code the helper reports; a null field means that callback
     * never ran.
     */
    static final class Result implements SessionStatusCallback {
        Token token;
        Integer error;

        @Override
        public void onSuccess(Token token) {
            this.token = token;
        }

        @Override
        public void onError(int error) {
            this.error = error;
        }
    }

    @Before
    public void openSignInPage() throws Exception {
        // The SDK keeps the first application context for the process; each test has a new one.
        Field appContext = AccountSession.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
        // Also drops any session a previous test left open, so isOpened and isClosed reflect this
        // test only.
        AccountSession.setActiveSession(null);

        host = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new UiAccountHelper(host);
        helper.onCreate(null);
        // Starts from an empty token cache, which the cancel test relies on when it expects load()
        // to return null.
        UiAccountHelper.cleanCache();
        helper.requestSSOAuth(SessionAuthorizationType.NO_UI_AUTH, "YOUR_APP_ID", result);
        // The request leaves a started-for-result intent on the host. Building WebActivity from
        // that intent follows the same launch path the app takes.
        started = shadowOf(host).getNextStartedActivityForResult();
        web = Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
    }

    private JSInterface page() {
        // Returns the object WebActivity registered on its WebView under "androidaccountsdk", the
        // one the page's script calls.
        return (JSInterface) shadowOf(web.webView).getJavascriptInterface("androidaccountsdk");
    }

    private void returnToHost() {
        // The bridge call must have finished the activity; only then are its result code and
        // result intent final.
        assertTrue(web.isFinishing());
        helper.onActivityResult(started.requestCode, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void pageResultSignsInAndCachesTheToken() {
        Uri page = Uri.parse(shadowOf(web.webView).getLastLoadedUrl());
        // Checks the page path, and that the auth type reaches the page as a query parameter.
        assertEquals("/account/login.html", page.getPath());
        assertEquals("NO_UI_AUTH", page.getQueryParameter("authType"));

        page().onSuccess4Auth(PAGE_RESULT);
        returnToHost();

        assertNull(result.error);
        assertEquals("tok-1", result.token.getToken());
        assertEquals("cook", result.token.getUser().accountName);
        assertTrue(AccountSession.getInstance().isOpened());
        // The cache gives the same token back, with its source and a 90-day expiry.
        Token cached = Token.createFromCache(new PreferencesTokenCache(host).load());
        assertEquals("tok-1", cached.getToken());
        assertEquals(TokenSource.WEB_VIEW, cached.getSource());
        // Checking for more than 89 days rather than 90 leaves slack for the time between the save
        // and this check.
        assertTrue(cached.getExpires().getTime() > System.currentTimeMillis() + 89L * 24 * 3600 * 1000);
    }

    @Test
    public void cancelOnThePageReportsCancel() {
        page().onCancel();
        returnToHost();

        // A cancel gives only SessionError.CANCEL, leaves the session closed and stores no token.
        assertEquals(Integer.valueOf(SessionError.CANCEL), result.error);
        assertNull(result.token);
        assertTrue(AccountSession.getInstance().isClosed());
        assertNull(new PreferencesTokenCache(host).load());
    }

    @Test
    public void resultWithoutUserNameIsAnInvalidToken() {
        // Only the quoted user name is emptied and the rest of the result is unchanged, so the
        // rejection comes from the missing name alone.
        page().onSuccess4Auth(PAGE_RESULT.replace("\"cook\"", "\"\""));
        returnToHost();

        assertEquals(Integer.valueOf(SessionError.INVALID_ACCESS_TOKEN), result.error);
        assertNull(result.token);
    }
}
