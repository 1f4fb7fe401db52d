/*
 * Default listener of every Operation until setListener replaces it; it ignores every result.
 */
package com.ralsadex.push.android.service.operation;

final class NoOpListener implements ResultListener {
    final Operation operation;

    NoOpListener(Operation operation) {
	this.operation = operation;
    }

    @Override
    public final void onResult(int result, ConnectionInfo request) {
    }
}
