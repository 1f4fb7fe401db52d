/*
 * Builds an operation sequence for a PushService. The first operation added becomes the head, and
 * every later one joins the head's next list. getHead().run therefore runs them in the order
 * added, each on the previous result. Each add method also attaches the listener that handles that
 * operation's outcome.
 */
package com.ralsadex.push.android.service.operation;

import com.ralsadex.push.android.service.PushService;
import com.ralsadex.push.android.service.dispatch.ConnectionManager;

public final class OperationChain {
    private Operation head;

    /**
     * Package-private so ChainResultListener can send broadcasts and store values through this
     * service.
     */
    PushService service;

    public OperationChain(PushService service) {
	this.service = service;
    }

    public final OperationChain addExpire(ConnectionInfo info) {
	Operation expire = new ExpireOperation(service, info);
	expire.setListener(new ChainResultListener(this));
	if (head == null) {
	    head = expire;
	} else {
	    head.addNext(expire);
	}
	return this;
    }

    public final OperationChain addApply(ConnectionInfo info) {
	// The apply step gets a null request, so as head its process returns null at once. It does its
	// work only after another step whose result becomes its request.
	Operation apply = new ApplyChannelOperation(service, null);
	apply.setListener(new SaveTokenCallback(this));
	if (head == null) {
	    head = apply;
	} else {
	    head.addNext(apply);
	}
	return this;
    }

    public final OperationChain addBind(ConnectionInfo info,
	    ConnectionManager connectionManager) {
	Operation bind = new BindOperation(service, info);
	bind.setListener(new BindSuccessCallback(this, connectionManager));
	if (head == null) {
	    head = bind;
	} else {
	    head.addNext(bind);
	}
	return this;
    }

    public final OperationChain addUnbind(ConnectionInfo info) {
	Operation unbind = new UnbindOperation(service, null);
	unbind.setListener(new RemoveSecretCallback(this));
	if (head == null) {
	    head = unbind;
	} else {
	    head.addNext(unbind);
	}
	return this;
    }

    public final OperationChain addRefresh(ConnectionInfo info) {
	// The info given here is used only if the report step is head; when chained, it receives the
	// previous result instead.
	Operation reportOperation = new ResponseReportOperation(service, info);
	reportOperation.setListener(new NoopCallback(this));
	if (head == null) {
	    head = reportOperation;
	} else {
	    head.addNext(reportOperation);
	}
	return this;
    }

    /**
     * Null until an add method has been called.
     */
    public final Operation getHead() {
	return head;
    }

}
