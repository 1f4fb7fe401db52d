/*
 * Origins of a token; PreferencesTokenCache saves name() and restores it with valueOf.
 */
package com.ralsadex.account.sdk;

/**
 * Where a token came from. Cached with the token as a Serializable, so the names must stay.
 */
public enum TokenSource {

    NONE, TCL_APPLICATION_WEB, TCL_APPLICATION_NATIVE, WEB_VIEW
}
