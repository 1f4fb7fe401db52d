/*
 * Listener that OperationChain attaches to expire operations. Result 1 becomes an error broadcast
 * on the chain's service, and result 0 with a non-empty channelId stores that channel through
 * PushStore.
 */
package com.ralsadex.push.android.service.operation;

import android.text.TextUtils;

import com.ralsadex.push.android.service.PushBroadcaster;
import com.ralsadex.push.android.service.PushStore;

final class ChainResultListener implements ResultListener {
    final OperationChain chain;

    ChainResultListener(OperationChain chain) {
	this.chain = chain;
    }

    @Override
    public final void onResult(int result, ConnectionInfo info) {
	if (result == 1) {
	    // Callbacks pass null info for rejected replies, so those broadcast "Bind fail". The
	    // operations' IO-failure path passes info carrying "Server IO Exception".
	    if (info != null) {
		String msg = info.errorMessage;
		PushBroadcaster.sendError(chain.service, msg);
	    } else {
		String msg = "Bind fail";
		PushBroadcaster.sendError(chain.service, msg);
	    }

	} else if (result == 0 && !TextUtils.isEmpty(info.channelId)) {
	    // info holds the channel stored when the bind was asked: none then must not drop the
	    // channel another bind has stored since
	    String channelId = info.channelId;
	    PushStore.setChannelId(chain.service, channelId);
	}
    }
}
