package com.ralsadex.account.sdkapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.DateBundles;
import com.ralsadex.account.sdk.TokenSource;
import com.ralsadex.account.sdk.network.ArgumentChecks;
import com.ralsadex.account.sdk.network.SafeJsonObject;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;

/**
 * 认证令牌对象。
 */
public final class Token implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * MIN_DATE as an expiration marks a token as already expired. MAX_DATE as the default means it
     * never expires.
     */
    private static final Date MIN_DATE = new Date(Long.MIN_VALUE);
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
    private static final Date DEFAULT_EXPIRATION_TIME = MAX_DATE;
    /**
     * Captured once when the class loads, not per call. Every token that takes this default shares
     * that same timestamp.
     */
    private static final Date DEFAULT_LAST_REFRESH_TIME = new Date();
    private static final TokenSource DEFAULT_ACCESS_TOKEN_SOURCE = TokenSource.TCL_APPLICATION_WEB;
    private static final Date ALREADY_EXPIRED_EXPIRATION_TIME = MIN_DATE;

    public static Token createEmptyToken() {
        // Empty token string, already expired, source NONE and no user, so isInvalid() returns
        // true.
        return new Token("", ALREADY_EXPIRED_EXPIRATION_TIME, TokenSource.NONE, DEFAULT_LAST_REFRESH_TIME, null);
    }

    /**
     * Reads the keys written by toCacheBundle. If the user JSON fails to parse, user stays null
     * and the token is invalid.
     */
    public static Token createFromCache(Bundle bundle) {
        User user = null;
        final String userAccount = bundle
                .getString("com.ralsadex.TokenCachingStrategy.UserAccount");
        if (!TextUtils.isEmpty(userAccount)) {
            try {
                user = User.createFrom(new SafeJsonObject(userAccount));
            } catch (JSONException e) {
            }
        }
        final String token = bundle.getString("com.ralsadex.TokenCachingStrategy.Token");
        final Date expirationDate = DateBundles.getDate(bundle, "com.ralsadex.TokenCachingStrategy.ExpirationDate");
        ArgumentChecks.notNull(bundle, "bundle");
        final Date lastRefreshDate = DateBundles.getDate(bundle, "com.ralsadex.TokenCachingStrategy.LastRefreshDate");

        TokenSource accessTokenSource;
        // Bundles from toCacheBundle always carry the source. Bundles without it use the IsSSO
        // flag: true gives TCL_APPLICATION_NATIVE, and false or absent gives WEB_VIEW.
        if (bundle.containsKey("com.ralsadex.TokenCachingStrategy.TokenSource")) {
            // Rehydrate
            accessTokenSource = (TokenSource) bundle
                    .getSerializable("com.ralsadex.TokenCachingStrategy.TokenSource");
        } else {
            boolean isSSO = bundle.getBoolean("com.ralsadex.TokenCachingStrategy.IsSSO");
            if (isSSO) {
                accessTokenSource = TokenSource.TCL_APPLICATION_NATIVE;
            } else {
                accessTokenSource = TokenSource.WEB_VIEW;
            }
        }

        return new Token(token, expirationDate, accessTokenSource,
                lastRefreshDate, user);
    }

    /**
     * Creates a new Token using the supplied information from an existing source.
     *
     * @param accessToken          the access token.
     * @param user                 the user object.
     * @param expires              the date when the token expires; if null a default expiration will be used.
     * @param lastRefresh          the date when the token was last refreshed. if null the current time will be used.
     * @param tokenSource          An instance of {@link TokenSource} identifying the underlying data for the Access Token Object.
     * @return a Token
     */
    public static Token createFromExistingAccessToken(String accessToken, User user, Date expires, Date lastRefresh, TokenSource tokenSource) {
        // Null arguments take defaults: expiry never, last refresh at the class-load time, source
        // TCL_APPLICATION_WEB. accessToken and user are stored as given.
        if (expires == null) {
            expires = DEFAULT_EXPIRATION_TIME;
        }
        if (lastRefresh == null) {
            lastRefresh = DEFAULT_LAST_REFRESH_TIME;
        }
        if (tokenSource == null) {
        	tokenSource = DEFAULT_ACCESS_TOKEN_SOURCE;
        }
        return new Token(accessToken, expires, tokenSource, lastRefresh, user);
    }

    /**
     * getExpires
     *
     * @return The Expiration time
     */
    public final Date getExpires() {
        return this.expires;
    }

    /**
     * getLastRefresh
     *
     * @return Time when the Access Token got refreshed
     */
    public final Date getLastRefresh() {
        return this.lastRefresh;
    }

    public final TokenSource getSource() {
        return source;
    }

    /**
     * getTokenSting
     *
     * @return The String representation for Token
     */
    public final String getToken() {
        return token;
    }

    /**
     * @return the User object
     */
    public final User getUser() {
        return user;
    }

    /**
     * 判断Token对象中，是否存在认证令牌字符串和用户账戶信息。
     *
     * @return 如果Token对象中，未包含认证令牌字符串(Access Token)或用 户账戶信息，则返回<code>true</code>；
     * 否则返回<code>false</code>。
     */
    public final boolean isInvalid() {
        // Checks only that the token and the user's account name are present. Expiry is not
        // considered.
        return TextUtils.isEmpty(token) || user == null || TextUtils.isEmpty(user.accountName);
    }

    public final Bundle toCacheBundle() {
        return toCacheBundle(null);
    }

    /**
     * Fills the given bundle, or a new one if it is null. Dates are stored as epoch millis, so the
     * empty token's expiry becomes Long.MIN_VALUE. expires and lastRefresh must be non-null.
     * Without a user, the UserAccount key is left untouched.
     */
    final Bundle toCacheBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("com.ralsadex.TokenCachingStrategy.Token", token);
        bundle.putLong("com.ralsadex.TokenCachingStrategy.ExpirationDate", expires.getTime());
        bundle.putSerializable("com.ralsadex.TokenCachingStrategy.TokenSource", this.source);
        bundle.putLong("com.ralsadex.TokenCachingStrategy.LastRefreshDate", lastRefresh.getTime());
        if (this.user != null) {
            // Stored as text that createFromCache parses back through SafeJsonObject.
            bundle.putString("com.ralsadex.TokenCachingStrategy.UserAccount", this.user.toString());
        }
        return bundle;
    }

    /**
     * No null checks here. The static factories supply the defaults.
     */
    Token(String token, Date expires, TokenSource source, Date lastRefresh, User user) {
        this.expires = expires;
        this.token = token;
        this.source = source;
        this.lastRefresh = lastRefresh;
        this.user = user;
    }

    /**
     * 认证令牌字符串。
     */
    private final String token;
    private final Date expires;
    private final User user;
    private final Date lastRefresh;
    private final TokenSource source;
}
