/*
 * Callback that receives a result packet and returns whether it handled it.
 */
package com.ralsadex.push.android.service;

public interface ResultProcessor {
    boolean process(Packet2 packet);
}
