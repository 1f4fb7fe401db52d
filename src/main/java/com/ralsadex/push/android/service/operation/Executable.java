/*
 * One step of work: takes the network and the incoming ConnectionInfo, and returns the info for
 * the next step.
 */
package com.ralsadex.push.android.service.operation;

import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.network.Network;

public interface Executable {
    
    ConnectionInfo process(Network<PushHttpRequest> network,
                           ConnectionInfo info);
}
