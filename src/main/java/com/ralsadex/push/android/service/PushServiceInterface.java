/*
 * Remote contract with two calls; forwardTwo takes the offset before the packet, unlike
 * forwardOne.
 */
package com.ralsadex.push.android.service;

import android.os.IInterface;

public interface PushServiceInterface extends IInterface{
    public abstract void forwardOne(String pUserId, String pPacket, String pOffset);

    public abstract void forwardTwo(String pUserId, String pOffset, String pPacket);
}
