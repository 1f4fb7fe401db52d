/*
 * Ties an activity's lifecycle to the single active AccountSession and starts authorization
 * requests on it. The constructor initializes the SDK. onCreate restores or creates the session,
 * onSaveInstanceState and onActivityResult forward to it, and onDestroy closes it and unbinds its
 * messenger service. requestSSOAuth replaces a missing or closed session with a new one before
 * opening an auth request. cancel, cleanCache and getCurrentToken act on whatever
 * AccountSession.getInstance returns.
 */
package com.ralsadex.account.sdkapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.AuthRequest;
import com.ralsadex.account.sdk.MessengerClient;
import com.ralsadex.account.sdk.SessionConfig;
import com.ralsadex.account.sdk.SessionState;

/**
 * UIAccountHelper is a utility class for frontend acitivity to get a token.
 */
public final class UiAccountHelper {

    private final Context mContext;
    /**
     * Added to every session this helper creates; it may be null.
     */
    private SessionStatusCallback mCallback;

    public UiAccountHelper(Context context) {
        this(context, null);
    }

    public UiAccountHelper(Context activeContext, SessionStatusCallback callback) {
        if (activeContext == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        mContext = activeContext;
        mCallback = callback;

        // Runs before any session is built here, so logging and the manifest app id are already in
        // place.
        Setting.sdkInitialize(activeContext);
    }

    public final void onCreate(Bundle bundle) {
        AccountSession session = AccountSession.getInstance();
        // An existing active session is kept untouched, so a recreated activity reuses it.
        if (session == null) {
            if (bundle != null) {
                // After recreation the saved bundle is tried first, and a null result falls
                // through to a fresh session.
                session = AccountSession.restoreSession(mContext, null, mCallback, bundle);
            }
            if (session == null) {
                final SessionConfig config = new SessionConfig(mContext);
                session = new AccountSession(config.context, config.appId, config.tokenCache);
                session.addCallback(mCallback);
            }

            // Registered only when a new session was made, and it becomes the one getInstance
            // returns.
            AccountSession.setActiveSession(session);
        }
    }

    public final void onResume() {

    }

    public final void onSaveInstanceState(Bundle outState) {
        AccountSession session = AccountSession.getInstance();
        // Passes the current session, possibly null, to saveSession so that onCreate can restore
        // it from the same bundle.
        AccountSession.saveSession(session, outState);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        AccountSession session = AccountSession.getInstance();
        if (session != null) {
            // Forwarded only when a session exists; otherwise the result is dropped.
            session.onActivityResult(mContext, requestCode, resultCode, data);
        }
    }

    public final void onPause() {

    }

    public final void onDestroy() {
        AccountSession session = AccountSession.getInstance();
        if (session != null) {
            // The session is closed on every destroy; a bound messenger service is then released
            // and its flag cleared, so a second destroy does not unbind again.
            session.close();
            if (session.messengerClient != null) {
                MessengerClient client = session.messengerClient;
                if (client.bound) {
                    client.context.unbindService(client.connection);
                    client.bound = false;
                }
            }
        }
    }

    /**
     * cancel the request, this function will finish the pending request's activity
     * and notify the callbacks with {@link SessionError#CANCEL}.
     */
    public final void cancel() {
        final AccountSession session = AccountSession.getInstance();

        // Only a session that is still opening is cancelled; an opened or closed one is left
        // alone.
        if (session != null && session.isOpening()) {
            // The session stops being the active one before its state changes.
            if (session.active) {
                session.active = false;
                AccountSession.setActiveSession(null);
            }
            synchronized (session.stateLock) {
                if (session.pendingRequest != null) {
                    // Finishes the pending login activity that was started with that request code.
                    session.pendingRequest.host.getActivity().finishActivity(session.pendingRequest.requestCode);
                }

                // A session that had no token yet becomes CLOSED_LOGIN_FAILED and one that had a
                // token becomes CLOSED; other states are kept.
                switch (session.state) {
                    case CREATED:
                    case OPENING:
                        session.state = SessionState.CLOSED_LOGIN_FAILED;
                        break;
                    case CREATED_TOKEN_LOADED:
                    case OPENED:
                    case OPENED_TOKEN_UPDATED:
                        session.state = SessionState.CLOSED;
                        break;
                    default:
                        break;

                }
                // The order matters: the token is dropped, every callback gets CANCEL, and only
                // then is the list emptied, so no later result reaches those callbacks.
                session.token = null;
                session.notifyError(SessionError.CANCEL);
                session.callbacks.clear();
            }
        }
    }

    /**
     * clean the cache of session, this function will release the all resource of session.
     */
    public static void cleanCache() {
        AccountSession session = AccountSession.getInstance();
        // An open session clears its token cache and closes; with no session, or a closed one, the
        // static clearCache is used instead.
        if (session != null && !session.isClosed()) {
            if (session.tokenCache != null) {
                session.tokenCache.clearCache();
            }
            session.close();
        } else {
            AccountSession.clearCache();
        }

        // In both branches no session stays active afterwards.
        AccountSession.setActiveSession(null);
    }

    /**
     * Create Authrization request with login type.
     *
     * @param authConfig The config of authorization
     * @param callback   The result callback of authorization
     */
    public final void requestSSOAuth(AuthConfig authConfig, SessionStatusCallback callback) {
        if (authConfig == null) {
            throw new IllegalArgumentException("authConfig == null");
        }

        SessionAuthorizationType type = authConfig.getSessionAuthorizationType();
        AccountSession session = AccountSession.getInstance();
        String appId = authConfig.getAppId();

        // A closed session is replaced with a new one. Both callbacks are removed from the old
        // session first, so it no longer holds them.
        if (session == null || session.isClosed()) {
            if (session != null && callback != null) {
                synchronized (session.callbacks) {
                    session.callbacks.remove(callback);
                }
            }

            if (session != null && mCallback != null) {
                synchronized (session.callbacks) {
                    session.callbacks.remove(mCallback);
                }
            }

            final SessionConfig config = new SessionConfig(mContext);
            if (!TextUtils.isEmpty(appId)) {
                // The default app id from SessionConfig is overridden only by a non-empty appId.
                config.appId = appId;
            }
            session = new AccountSession(config.context, config.appId, config.tokenCache);

            AccountSession.setActiveSession(session);

            // Only mCallback is added here, because the request's own callback travels with the
            // AuthRequest.
            if (mCallback != null) {
                session.addCallback(mCallback);
            }
        }
        // A request on an opened session is refused; cleanCache closes the session so that a later
        // request can start afresh.
        if (session.isOpened()) {
            throw new IllegalStateException("has valid token, no need to request sso. you should invoke cleanCache method before");
        }

        // The raw appId, possibly null, goes into the request, not the config's fallback.
        AuthRequest request = AccountSession.createAuthRequest(mContext, type, appId, callback);
        request.showWhichThirdLogin = authConfig.getShowWhichThirdLogin();
        request.forceH5 = authConfig.isForceH5();

        session.open(request);
    }

    public final void requestSSOAuth(SessionAuthorizationType type, String appID, SessionStatusCallback callback) {
        // Also rejects NO_UI_ACTIVATE_AUTH, which the AuthConfig constructors accept; the
        // AuthConfig overload does no type check of its own.
        if (SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(type) || SessionAuthorizationType.ACTIVATE_AUTH.equals(type) || SessionAuthorizationType.NO_UI_ACTIVATE_AUTH.equals(type)) {
            throw new IllegalArgumentException("not support the authorization type " + type);
        }

        AccountSession session = AccountSession.getInstance();

        // Replaces the session the same way as the AuthConfig overload, but sets neither
        // showWhichThirdLogin nor forceH5 on the request.
        if (session == null || session.isClosed()) {
            if (session != null && callback != null) {
                synchronized (session.callbacks) {
                    session.callbacks.remove(callback);
                }
            }

            if (session != null && mCallback != null) {
                synchronized (session.callbacks) {
                    session.callbacks.remove(mCallback);
                }
            }

            final SessionConfig config = new SessionConfig(mContext);
            if (!TextUtils.isEmpty(appID)) {
                config.appId = appID;
            }
            session = new AccountSession(config.context, config.appId, config.tokenCache);

            AccountSession.setActiveSession(session);

            if (mCallback != null) {
                session.addCallback(mCallback);
            }
        }

        if (session.isOpened()) {
            throw new IllegalStateException("has valid token, no need to request sso. you should invoke cleanCache method before");
        }

        AuthRequest request = AccountSession.createAuthRequest(mContext, type, appID, callback);
        session.open(request);
    }

    /**
     * 获取当前授权Session中的<code>Token</code>对象。
     *
     * @param context 目标上下文。
     * @return 当前授权Session中的<code>Token</code>对象。
     */
    public static Token getCurrentToken(Context context) {
        final AccountSession s = AccountSession.getInstance();

        if (null != s) {
            return s.token;
        }
        // With no active session, a temporary one is built from SessionConfig only to read its
        // token, and it is not registered as active.
        final SessionConfig config = new SessionConfig(context);
        final AccountSession session = new AccountSession(config.context, config.appId, config.tokenCache);
        return session.token;
    }

    /**
     * Get user information.
     *
     * @param context 目标上下文。
     * @return User object
     */
    public static User getUserInfo(Context context) {
        return AccountSession.getCurrentUser(context);
    }
}
