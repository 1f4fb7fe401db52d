/*
 * Base for network steps. run hands the stored request to the subclass's process, then runChain
 * feeds that result to each operation in the next list, in order. Each later operation uses the
 * previous result as its request, and its own next list runs in turn. The walk stops once a result
 * is null or not successful, and the last result is returned.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;

import com.ralsadex.push.android.service.PushHttpRequest;
import com.ralsadex.push.android.service.network.Network;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class Operation implements Executable {
    private Context context;

    protected final Context getContext() {
	return context;
    }

    /**
     * Operations are appended by addNext and executed in insertion order.
     */
    private List<Operation> next = new LinkedList<Operation>();

    private ResultListener listener = new NoOpListener(this);

    private ConnectionInfo request;

    public Operation(Context context, ConnectionInfo request) {
	this.request = request;
	// Keeps the application context rather than the one passed in; context must not be null.
	this.context = context.getApplicationContext();
    }

    public final void addNext(Operation operation) {
	next.add(operation);
    }

    public final ConnectionInfo run(Network<PushHttpRequest> network) {
	return runChain(network, process(network, request));
    }

    /**
     * The previous result replaces this operation's stored request, so a chained step never uses
     * the info it was constructed with.
     */
    private ConnectionInfo runFrom(Network<PushHttpRequest> network,
            ConnectionInfo result) {
        return runChain(network, process(network, result));
    }

    // each following operation runs on the previous result while it succeeds
    private ConnectionInfo runChain(Network<PushHttpRequest> network,
            ConnectionInfo result) {
	// The walk runs over a copy, so operations added during the run are not picked up until the
	// next run.
	List<Operation> nextList = new ArrayList<Operation>();
	nextList.addAll(next);
	for (int i = 0; i < nextList.size(); i++) {
	    Operation nextOperation = nextList.get(i);
	    // The check runs before each step; once a step fails, the remaining steps are skipped and
	    // the failing result is returned.
	    if (result != null && result.success)
		result = nextOperation.runFrom(network, result);
	}
	return result;
    }

    public final ResultListener getListener() {
	return listener;
    }

    public final void setListener(ResultListener listener) {
	this.listener = listener;
    }

}
