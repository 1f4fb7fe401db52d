/*
 * Client side of the Binder interface: each call packs its arguments into a Parcel and sends it to
 * the remote object with a transaction code from TclPushStub, then waits for the reply. The
 * interface token and the order in which the strings are written must match what
 * TclPushStub.onTransact enforces and reads. Otherwise the call is rejected or the strings arrive
 * swapped.
 */
package com.ralsadex.push.android.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PushServiceProxy implements PushServiceInterface {
    @Override
    public final IBinder asBinder() {
        return remote;
    }
    @Override
    public final void forwardOne(String pUserId, String pPacket, String pOffset) {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.ralsadex.push.android.service.TclPushService");
            _data.writeString(pUserId);
            _data.writeString(pPacket);
            _data.writeString(pOffset);
            // Flag 0 makes this a two-way call that blocks until the service replies.
            remote.transact(TclPushStub.TRANSACTION_forwardOne, _data, _reply, 0);
            // Rethrows any exception that the service side wrote into the reply.
            _reply.readException();
        } catch (RemoteException e) {
            throw rethrow(e);
        } finally {
            // Parcels come from a shared pool, so both are returned even when the call throws.
            _reply.recycle();
            _data.recycle();
        }
        return;
    }

    @Override
    public final void forwardTwo(String pUserId, String pOffset, String pPacket) {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.ralsadex.push.android.service.TclPushService");
            _data.writeString(pUserId);
            _data.writeString(pOffset);
            _data.writeString(pPacket);
            remote.transact(TclPushStub.TRANSACTION_forwardTwo, _data, _reply, 0);
            _reply.readException();
        } catch (RemoteException e) {
            throw rethrow(e);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return;
    }

    PushServiceProxy(IBinder ibinder) {
        remote = ibinder;
    }

    // Passes a checked exception on without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original RemoteException propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    private IBinder remote;
}
