/*
 * Result listener that ignores every result code and info. It only keeps a reference to the chain.
 */
package com.ralsadex.push.android.service.operation;

final class NoopCallback implements ResultListener {
    
    final OperationChain holder;
    
    NoopCallback(OperationChain holder) {
        this.holder = holder;
    }
    
    @Override
    public void onResult(int resultCode, ConnectionInfo info) {
    }
}
