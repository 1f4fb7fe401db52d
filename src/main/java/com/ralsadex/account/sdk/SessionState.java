/*
 * Session lifecycle states; AccountSession's isClosed and isOpening compare them by declaration
 * order, so the order matters.
 */
package com.ralsadex.account.sdk;

public enum SessionState {

    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

    private SessionState(){
    }
}
