/*
 * Service side of the Binder interface: subclasses implement forwardOne and forwardTwo, and
 * onTransact decodes each incoming Parcel and calls them. asInterface gives callers a
 * PushServiceInterface, either this object itself or a PushServiceProxy around a remote binder.
 */
package com.ralsadex.push.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TclPushStub extends Binder implements PushServiceInterface {

    public TclPushStub() {
        // Registering the descriptor lets queryLocalInterface return this object to callers in the
        // same process.
        attachInterface(this, "com.ralsadex.push.android.service.TclPushService");
    }

    public static PushServiceInterface asInterface(IBinder ibinder) {

        if (ibinder == null)
            return null;
        IInterface iinterface = ibinder.queryLocalInterface(
                "com.ralsadex.push.android.service.TclPushService");
        // Same-process callers get the object itself and skip parceling; any other binder is
        // wrapped in a proxy.
        if (iinterface != null && (iinterface instanceof PushServiceInterface))
            return (PushServiceInterface) iinterface;
        else
            return new PushServiceProxy(ibinder);

    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {

        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.ralsadex.push.android.service.TclPushService");
                return true;
            }
            case TRANSACTION_forwardOne: {
                // Rejects parcels whose interface token differs; the strings are read in the order
                // PushServiceProxy wrote them.
                data.enforceInterface("com.ralsadex.push.android.service.TclPushService");
                String userId = data.readString();
                String packet = data.readString();
                String offset = data.readString();
                forwardOne(userId, packet, offset);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_forwardTwo:
                // Here the offset comes before the packet, matching forwardTwo's parameter order.
                data.enforceInterface("com.ralsadex.push.android.service.TclPushService");
                String userId = data.readString();
                String offset = data.readString();
                String packet = data.readString();
                forwardTwo(userId, offset, packet);
                reply.writeNoException();
                return true;
        }
        try {
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        } catch (RemoteException e) {
            throw rethrow(e);
        }
    }

    // Passes a checked exception on without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These codes must match the ones PushServiceProxy passes to transact.
     */
    static final int TRANSACTION_forwardOne = 1;
    static final int TRANSACTION_forwardTwo = 2;
}
