/*
 * Base for queued work: a fixed type set at construction, an optional listener set later, and
 * handle, which receives the processor's result packet.
 */
package com.ralsadex.push.android.service;

public abstract class Request {

    private final int type;
    protected ResultProcessor listener;
    public final int getType() {
        return type;
    }
    public final void setListener(ResultProcessor pListener) {
        listener = pListener;
    }

    public abstract boolean handle(Packet2 packet);

    public Request(int i) {
        type = i;
    }
}
