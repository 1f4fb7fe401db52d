/*
 * Manages one login session: the constructor loads a cached token, open drives sign-in, and state
 * moves through SessionState values under stateLock. open first tries a silent request over
 * MessengerClient when the account provider reports a signed-in user; otherwise it launches the
 * platform entry Activity or the web Activity. Results from these routes arrive in
 * onActivityResult, which hands a token or error code to finishAuth. finishAuth stores the token,
 * updates state and notifies the SessionStatusCallback list. All sessions share a static active
 * instance and a process-wide application context, and saveSession/restoreSession carry state and
 * the pending request through a Bundle as JSON.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.activity.WebActivity;
import com.ralsadex.account.sdk.network.ArgumentChecks;
import com.ralsadex.account.sdk.network.HostAppChecker;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionError;
import com.ralsadex.account.sdkapi.SessionStatusCallback;
import com.ralsadex.account.sdkapi.Setting;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountSession {

    /**
     * Sent to the login screens and the messenger service as APP_ID; open copies it into the
     * request before launching an Activity.
     */
    String appId;
    /**
     * The active session; read and written only under instanceLock.
     */
    private static AccountSession sInstance;
    private static final Object instanceLock = new Object();
    /**
     * Set by the first setAppContext call with a non-null context and shared by every session in
     * the process.
     */
    private static volatile Context appContext;
    public Token token;
    /**
     * finishAuth saves each accepted token here so the constructor can reload it later.
     */
    public DateBundles tokenCache;

    public MessengerClient messengerClient;
    /**
     * True while this session is held in sInstance; close and setActiveSession use it so a session
     * is not closed twice.
     */
    public boolean active;
    public SessionState state;
    /**
     * Set by open on the CREATED path and cleared by finishAuth; while set, open rejects a
     * different request and onActivityResult accepts only its requestCode.
     */
    public AuthRequest pendingRequest;
    /**
     * Guards state, pendingRequest and token; when both locks are held, callbacks is always taken
     * after this one.
     */
    public final Object stateLock;
    /**
     * Callbacks are notified in insertion order; the list is guarded by synchronizing on itself.
     */
    public final List callbacks;

    private AccountSession(Context context){
        this(context, null, null, true);
    }

    public AccountSession(Context context, String applicationId, DateBundles tokencache){
        this(context, applicationId, tokencache, true);
    }

    private AccountSession(Context context, String appId, DateBundles tokenCache, boolean restore){
        this.stateLock = new Object();
        // A null appId falls back to the SDK-wide Setting.APP_ID.
        if(appId == null)
            appId = Setting.APP_ID;

        // Runs before the MessengerClient is built at the end, so that client receives the shared
        // application context.
        setAppContext(context);
        if(tokenCache == null)
            tokenCache = new PreferencesTokenCache(context);

        this.appId = appId;
        this.tokenCache = tokenCache;
        state = SessionState.CREATED;
        callbacks = new ArrayList();
        boolean hasToken = false;
        // A cached token counts only when the token string is non-empty and a non-zero expiration
        // long is stored.
        Bundle cachedBundle = tokenCache.load();
        if(cachedBundle != null){
            String token = cachedBundle.getString("com.ralsadex.TokenCachingStrategy.Token");
            if(token != null && token.length() != 0) {
                long ldate = cachedBundle.getLong("com.ralsadex.TokenCachingStrategy.ExpirationDate", 0L);
                if (ldate != 0L) {
                    hasToken = true;
                }
            }
        }
        if(hasToken){
            Date date = DateBundles.getDate(cachedBundle, "com.ralsadex.TokenCachingStrategy.ExpirationDate");
            Date now = new Date();
            // An expiry equal to now is not before it and still loads; a past expiry wipes the
            // cache so the stale token is not reloaded next time.
            if(date != null && !date.before(now)){
                token = Token.createFromCache(cachedBundle);
                // Lets open skip every login screen and go straight to OPENED.
                state = SessionState.CREATED_TOKEN_LOADED;
            }else{
                tokenCache.clear();
                token = Token.createEmptyToken();
            }
        }else{
            token = Token.createEmptyToken();
        }

        messengerClient = new MessengerClient(appContext, this);
    }

    /**
     * Returns the session last passed to setActiveSession, or null.
     */
    public static final AccountSession getInstance(){
        synchronized(instanceLock){
            return sInstance;
        }
    }

    /**
     * Rebuilds a session from the JSON that saveSession stored in bundle; returns null when bundle
     * is null or the JSON cannot be restored. The restored session gets a preferences-backed token
     * cache built from context, and callback, when non-null, joins its callbacks.
     */
    public static final AccountSession restoreSession(Context context, DateBundles tokenCache, SessionStatusCallback callback, Bundle bundle){
        AccountSession session = null;
        if(bundle != null){
            String s = bundle.getString("com.ralsadex.account.sdk.Session.saveSessionKey");
            session = restoreFromJson(context, s, callback);
            if(session != null){
                setAppContext(context);
                session.tokenCache = new PreferencesTokenCache(context);
                if(callback != null)
                    session.addCallback(callback);
            }
        }

        return session;
    }

    /**
     * Starts from a freshly constructed session, which may already hold a cached token, then
     * overwrites appId and state from the JSON. Any exception yields null, for example a missing
     * key or a non-Activity context in AuthRequest.parse. Because serialize leaves out
     * authorization_request when no request was pending, such a save never restores.
     */
    private static AccountSession restoreFromJson(Context context, String json, SessionStatusCallback callback){
        AccountSession result = null;
        AccountSession session = new AccountSession(context);
        try{
            JSONObject obj = new JSONObject(json);

            session.appId = obj.getString("application_id");
            session.state = SessionState.valueOf(obj.getString("state"));
            AuthRequest request = AuthRequest.parse(context, obj.getString("authorization_request"), callback);
            if(request != null) {
                session.pendingRequest = request;
                result = session;
            }
        }catch (Exception e){
            Log2.logException(e);
        }
        return result;
    }

    /**
     * Accepts an Activity, or a ContextWrapper whose immediate base context is an Activity; a
     * deeper wrapping is not unwrapped and throws IllegalStateException. An empty appId leaves the
     * request's appId null.
     */
    public static AuthRequest createAuthRequest(Context context, SessionAuthorizationType sessionauthorizationtype, String appId, SessionStatusCallback callback) {
        AuthRequest request = null;
        if(context instanceof Activity){
            request = new AuthRequest((Activity) context);
        }else if(context instanceof ContextWrapper) {
            Context basecontext = ((ContextWrapper) context).getBaseContext();
            if (basecontext instanceof Activity)
                request = new AuthRequest((Activity) basecontext);
        }

        if(request == null)
            throw new IllegalStateException("not invoked in an activity context");
        if(!TextUtils.isEmpty(appId))
            request.appId = appId;
        request.authType = sessionauthorizationtype;
        if(callback != null)
            request.callback = callback;
        return request;
    }

    /**
     * Later calls do not replace the stored context. The application context is preferred, so an
     * Activity passed in is not held by the static field.
     */
    public static synchronized void setAppContext(Context context) {
        if(context != null && appContext == null){
            Context applicationContext = context.getApplicationContext();
            appContext = applicationContext != null ? applicationContext : context;
        }
    }

    /**
     * Replacing the active session closes the previous one if it is still active. In that nested
     * case, previous.close() clears previous.active and calls setActiveSession(null) on the same
     * thread. The reentrant lock lets that call in; it sees previous.active false, sets sInstance
     * to null and returns, and this call then installs session. Passing the current instance does
     * nothing.
     */
    public static final void setActiveSession(AccountSession session) {
        synchronized (instanceLock) {
            if(session != sInstance){
                AccountSession previous = sInstance;
                if(previous != null && previous.active)
                    previous.close();
                sInstance = session;
                if(session != null)
                    session.active = true;
            }
            return;
        }
    }

    /**
     * Stores serialize's JSON under the key restoreSession reads; a null session or bundle writes
     * nothing.
     */
    public static final void saveSession(AccountSession session, Bundle bundle) {
        if(bundle != null && session != null){
            String s = session.serialize();
            bundle.putString("com.ralsadex.account.sdk.Session.saveSessionKey", s);
        }
    }

    /**
     * Applies a login result under stateLock and notifies callbacks. A token that reports
     * isInvalid is discarded and becomes INVALID_ACCESS_TOKEN. A token moves OPENING to OPENED,
     * and OPENED or OPENED_TOKEN_UPDATED to OPENED_TOKEN_UPDATED. A null token with an error gives
     * CLOSED_LOGIN_FAILED. A null token with SUCCESS keeps the state and reports the current
     * token; open's cached-token path gives OPENED, null, SUCCESS, so the session stays OPENED and
     * onSuccess(token) runs.
     */
    private void finishAuth(Token newToken, int errorcode){
        if(newToken != null && newToken.isInvalid()) {
            newToken = null;
            errorcode = SessionError.INVALID_ACCESS_TOKEN;
        }
        Log2.logInfo("AccountSession", "logAuthorizationComplete err = %d", Integer.valueOf(errorcode));
        // Captured before the lock clears pendingRequest, so its callback can still be removed
        // afterwards.
        AuthRequest request = pendingRequest;
        synchronized (stateLock) {
            switch(state)
            {
                default:
                    break;
                case CREATED:
                case CREATED_TOKEN_LOADED:
                case CLOSED:
                case CLOSED_LOGIN_FAILED:
                    // A result that arrives when no login is in progress is logged and dropped
                    // without notifying any callback.
                    Log2.logWarning("AccountSession", (new StringBuilder()).append("Unexpected call to finishAuthOrReauth in state ").append(state).toString(), new Object[0]);
                    pendingRequest = null;
                    break;
                case OPENING:
                    if(newToken != null){
                        token = newToken;
                        if(newToken != null && tokenCache != null)
                            tokenCache.save(newToken.toCacheBundle());
                        state = SessionState.OPENED;
                    }else if(errorcode != SessionError.SUCCESS){
                        state = SessionState.CLOSED_LOGIN_FAILED;
                    }

                    pendingRequest = null;
                    // Callbacks run with stateLock and the list lock held, after state has
                    // changed, so isOpened and the like see the new state from inside them.
                    if(errorcode == SessionError.SUCCESS)
                        notifySuccess();
                    else
                        notifyError(errorcode);
                    break;
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    if(newToken != null){
                        token = newToken;
                        if(newToken != null && tokenCache != null)
                            tokenCache.save(newToken.toCacheBundle());
                        state = SessionState.OPENED_TOKEN_UPDATED;
                    }else if(errorcode != SessionError.SUCCESS){
                        state = SessionState.CLOSED_LOGIN_FAILED;
                    }

                    pendingRequest = null;
                    if(errorcode == SessionError.SUCCESS)
                        notifySuccess();
                    else
                        notifyError(errorcode);
                    break;
            }
        }
        // Removing the request's callback after it has heard the result makes a callback passed
        // with a request fire for one login. On open's cached-token path no request is pending, so
        // that callback stays registered.
        if(request != null && request.callback != null){
            SessionStatusCallback session_callback = request.callback;
            synchronized(callbacks){
                this.callbacks.remove(session_callback);
            }
        }
    }

    /**
     * Reads the account provider's getUserInfo result as a token bundle and takes its user; a null
     * context, a missing bundle or any exception from the call gives null.
     */
    public static User getCurrentUser(Context context) {
        User user;
        user = null;
        if(context == null)
            return user;
        try{
            Uri uri = Uri.parse("content://com.ralsadex.account.provider.PlatformProvider");
            Bundle bundle = context.getContentResolver().call(uri, "getUserInfo", null, null);
            if(bundle != null) {
                Token token = Token.createFromCache(bundle);
                if(token != null)
                    user = token.getUser();
            }
        }catch(Exception exception){
            user = null;
        }

        return user;
    }

    /**
     * Launches only if an Activity of the account app, the package the messenger binds to,
     * resolves the intent, so no other app can answer with a token. Returns false otherwise, or if
     * the launch throws. The result comes back through onActivityResult with request.requestCode,
     * and request.authType must be non-null.
     */
    private boolean tryPlatformLogin(AuthRequest request) {
        Context context = appContext;
        Intent intent = new Intent("com.ralsadex.account.sdk.PLATFORM_ENTRY");
        intent.setPackage("com.ralsadex.account.sdk");
        intent.putExtra("APP_ID", appId);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        boolean launched = false;
        intent.putExtra("AUTH_TYPE", request.authType.toString());
        intent.putExtra("showWhichThirdLogin", request.showWhichThirdLogin);
        boolean resolvable;
        if(context.getPackageManager().resolveActivity(intent, 0) != null)
            resolvable = true;
        else
            resolvable = false;
        if(resolvable) {
            try {
                request.host.launch(intent, request.requestCode);
                launched = true;
            } catch (ActivityNotFoundException activitynotfoundexception) {
            }
        }

        return launched;
    }

    /**
     * Outside the host app, as HostAppChecker reports it, the intent targets WebActivity in this
     * app by class; inside it, the web action is resolved within this app's own package. After a
     * successful resolve, the package is set to this app or to com.ralsadex.account.sdk
     * respectively, and that target is launched for request.requestCode. Returns whether a launch
     * happened.
     */
    private boolean tryWebAuth(AuthRequest request){
        boolean launched = false;
        Context context = appContext;
        Intent intent = new Intent();
        if(!HostAppChecker.isHostApp(context))
            intent.setClass(context, WebActivity.class);
        else
            intent.setAction("com.ralsadex.account.sdk.intent.web").setPackage(context.getPackageName());
        intent.putExtra("APP_ID", appId);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("AUTH_TYPE", request.authType.toString());
        intent.putExtra("showWhichThirdLogin", request.showWhichThirdLogin);
        boolean resolvable;
        if(context.getPackageManager().resolveActivity(intent, 0) != null)
            resolvable = true;
        else
            resolvable = false;
        if(resolvable){
            if(!HostAppChecker.isHostApp(context))
                intent.setPackage(context.getPackageName());
            else
                intent.setPackage("com.ralsadex.account.sdk");
            try{
                request.host.launch(intent, request.requestCode);
                launched = true;
            }catch(ActivityNotFoundException activitynotfoundexception) {

            }
        }else{
            Log2.logDebug("AccountSession", "tryWebAuth failed with resovleIntent failure");
        }
        return launched;
    }

    /**
     * Clears every entry in the preferences behind a PreferencesTokenCache built from the shared
     * appContext; tokens already held in memory by sessions are left as they are.
     */
    public static final void clearCache() {
        new PreferencesTokenCache(appContext).prefs.edit().clear().apply();
    }

    /**
     * The for-update clause makes each call: the body fetches a callback with next(), and
     * onSuccess(token) runs before hasNext is checked again. The list is iterated directly under
     * its lock, so a callback must not add or remove callbacks on this session while it is being
     * notified.
     */
    private void notifySuccess() {
        synchronized(this.callbacks) {
            SessionStatusCallback session_callback;
            for(Iterator iterator = this.callbacks.iterator(); iterator.hasNext(); session_callback.onSuccess(token))
                session_callback = (SessionStatusCallback)iterator.next();

        }
    }

    /**
     * Produces the JSON that restoreFromJson reads: application_id, the state name, and the
     * pending request's own JSON nested as a string. On JSONException it returns "{}", which
     * restores to null.
     */
    private String serialize() {
        JSONObject obj;
        String s;
        obj = new JSONObject();
        s = "{}";
        try{
            obj.put("application_id", appId);
            if(state != null)
                obj.put("state", state.toString());
            if(pendingRequest != null)
                obj.put("authorization_request", pendingRequest.toJson());
            s = obj.toString();
            // Passed with an empty argument array, so the JSON is written as is and any % in it is
            // not parsed as a format.
            Log2.logWarning("AccountSession", s, new Object[0]);
        }catch (JSONException e){

        }
        return s;
    }

    /**
     * Iterates like notifySuccess, passing errorcode to onError.
     */
    public final void notifyError(int errorcode) {
        synchronized(this.callbacks) {
            SessionStatusCallback session_callback;
            for(Iterator iterator = this.callbacks.iterator(); iterator.hasNext(); session_callback.onError(errorcode))
                session_callback = (SessionStatusCallback)iterator.next();

        }
    }

    /**
     * Starts login with request; a null request throws via checkNotNull. Calling again with the
     * already pending request returns quietly, and a different request throws
     * UnsupportedOperationException. Any state other than CREATED or CREATED_TOKEN_LOADED throws
     * IllegalStateException. With a cached token the session goes to OPENED and reports success at
     * once; otherwise it becomes OPENING with request pending, and a login route is chosen outside
     * the lock.
     */
    public final void open(AuthRequest request){
        boolean silentDispatched = false;
        ArgumentChecks.checkNotNull(request, "request");
        SessionState newState;
        User user;
        boolean platformLaunched = false;
        synchronized(stateLock) {
            if (pendingRequest != null) {
                if (pendingRequest != request)
                    throw new UnsupportedOperationException("Session: an attempt was made to open an opening session.");
                return;
            } else {
                switch (state) {
                    default:
                        throw new IllegalStateException((new StringBuilder()).append("Session: an attempt was made to open an session not in state ").append(state).toString());
                    case CREATED:
                        newState = SessionState.OPENING;
                        state = newState;
                        pendingRequest = request;
                        break;
                    case CREATED_TOKEN_LOADED:
                        newState = SessionState.OPENED;
                        state = newState;
                        break;
                }

                // Registered before any route runs, so the request's callback receives this
                // login's outcome.
                if (request.callback != null)
                    addCallback(request.callback);
            }
        }

        Log2.logInfo("AccountSession", "logAuthorizationStart");
        if(newState == SessionState.OPENING){
            // The silent route is skipped under forceH5 and tried only when the provider reports a
            // user. NO_UI_AUTH dispatches unconditionally, the email or phone variants need that
            // field non-empty and an activated user, and NO_UI_ACTIVATE_AUTH needs activation; any
            // other type does not dispatch. The reply comes back through ReplyHandler into
            // onActivityResult.
            if(!request.forceH5){
                user = AccountSession.getCurrentUser(appContext);
                if(user != null){
                    boolean dispatched = false;
                    SessionAuthorizationType sessionauthorizationtype = request.authType;
                    if(sessionauthorizationtype == SessionAuthorizationType.NO_UI_AUTH){
                        messengerClient.dispatch();
                        dispatched = true;
                    }else{
                        if(sessionauthorizationtype == SessionAuthorizationType.NO_UI_EMAIL_ONLY_AUTH){
                            if(!TextUtils.isEmpty(user.email) && user.isActivated){
                                dispatched = true;
                                messengerClient.dispatch();
                            }
                        }else if(sessionauthorizationtype == SessionAuthorizationType.NO_UI_PHONE_ONLY_AUTH) {
                            if (!TextUtils.isEmpty(user.phone) && user.isActivated) {
                                dispatched = true;
                                messengerClient.dispatch();
                            }
                        }else if(sessionauthorizationtype == SessionAuthorizationType.NO_UI_ACTIVATE_AUTH && user.isActivated) {
                            dispatched = true;
                            messengerClient.dispatch();
                        }
                    }

                    silentDispatched = dispatched;
                }
            }
            // The platform entry is tried unless forceH5 is set, then the web Activity. With
            // forceH5 true, both the provider query and the platform entry are skipped and
            // tryWebAuth runs directly.
            if(!silentDispatched) {
                request.appId = appId;
                if (!request.forceH5)
                    platformLaunched = tryPlatformLogin(request);
                boolean launched;
                if (platformLaunched)
                    launched = true;
                else
                    launched = tryWebAuth(request);
                // Neither Activity could be launched: unless close has already run, the session
                // fails with WEB_ACTIVITY_NOT_REGISTED.
                if (!launched) {
                    synchronized (stateLock) {
                        SessionState currentState = state;
                        switch (currentState) {
                            default:
                                state = SessionState.CLOSED_LOGIN_FAILED;
                                Log2.logInfo("AccountSession", "logAuthorizationComplete err = %d", new Object[]{Integer.valueOf(SessionError.WEB_ACTIVITY_NOT_REGISTED)});
                                notifyError(SessionError.WEB_ACTIVITY_NOT_REGISTED);
                                break;
                            case CLOSED:
                            case CLOSED_LOGIN_FAILED:
                                break;
                        }
                    }
                }
            }
        }else if(newState == SessionState.OPENED){
            // The token was loaded in the constructor, so finishAuth only has to report success
            // with it.
            finishAuth(null, SessionError.SUCCESS);
        }
    }

    /**
     * A null callback, or one already present by equals, is ignored, so each callback hears a
     * result once.
     */
    public final void addCallback(SessionStatusCallback callback){
        synchronized(callbacks){
            if(callback != null && !callbacks.contains(callback))
                callbacks.add(callback);
        }
    }

    /**
     * Returns false, and touches nothing but the app context, when no request is pending or
     * requestCode is not its code. RESULT_OK (-1) with an intent reads the token from its extras.
     * -1 without an intent is not 0 and has no extras, so it ends as FAIL_UNKNOWN. A non-zero code
     * with an intent reads ERROR_CODE, defaulting to FAIL_UNKNOWN.
     */
    public final boolean onActivityResult(Context context, int requestCode, int resultCode, Intent intent){
        int errorcode = SessionError.FAIL_UNKNOWN;
        ArgumentChecks.checkNotNull(context, "context");
        setAppContext(context);
        synchronized(stateLock) {
            // Only the code check is locked; finishAuth takes the lock again to apply the result.
            if(pendingRequest == null || requestCode != pendingRequest.requestCode)
                return false;
        }
        if(resultCode == -1 && intent != null){
            Bundle bundle = intent.getExtras();
            // A token that reports isInvalid is turned into INVALID_ACCESS_TOKEN by finishAuth.
            Token resultToken = Token.createFromCache(bundle);
            finishAuth(resultToken, SessionError.SUCCESS);
        }else{
            // result code 0 means the login was cancelled
            if(resultCode == 0){
                errorcode = SessionError.CANCEL;
            }else if(intent != null){
                errorcode = intent.getIntExtra("ERROR_CODE", SessionError.FAIL_UNKNOWN);
                String cause = intent.getStringExtra("ERROR_CAUSE");
                if(!TextUtils.isEmpty(cause))
                    Log2.logError("AccountSession", "login failed, err = %d, cause = %s", Integer.valueOf(errorcode), cause);
            }
            finishAuth(null, errorcode);
        }

        return true;
    }

    /**
     * Relies on declaration order: only CLOSED_LOGIN_FAILED and CLOSED sit at or after
     * CLOSED_LOGIN_FAILED.
     */
    public final boolean isClosed(){
        synchronized(stateLock) {
            return state.compareTo(SessionState.CLOSED_LOGIN_FAILED) >=0;
        }
    }

    /**
     * Also by order: CREATED, CREATED_TOKEN_LOADED and OPENING count as opening, so a new session
     * with a cached token reports opening until open runs.
     */
    public final boolean isOpening(){
        synchronized(stateLock) {
            return state.compareTo(SessionState.OPENING) <= 0;
        }
    }

    public final boolean isOpened(){
        synchronized(stateLock) {
            return state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED);
        }
    }

    /**
     * Leaves the active slot, then maps states: sessions never opened or mid-login become
     * CLOSED_LOGIN_FAILED, token-holding ones become CLOSED, and closed ones stay as they are. The
     * in-memory token and every callback are dropped without being notified, and the token cache
     * is not cleared.
     */
    public final void close(){
        if(active) {
            // Cleared before setActiveSession(null), so that call does not close this session
            // again.
            active = false;
            AccountSession.setActiveSession(null);
        }
        synchronized(stateLock){
            switch (state){
                case CREATED:
                case OPENING:
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    break;
                case CREATED_TOKEN_LOADED:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    state = SessionState.CLOSED;
                    break;
                default:
                    break;
            }
            token = null;
            synchronized(callbacks){
                callbacks.clear();
            }
        }
    }
}
