/*
 * Receives an operation's outcome: 0 with the filled info on success, 1 with either info or null
 * on failure.
 */
package com.ralsadex.push.android.service.operation;

public abstract interface ResultListener {
    public abstract void onResult(int result, ConnectionInfo request);
}
