package com.ralsadex.push.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The descriptor string and the transaction codes 1 and 2 must match PushServiceProxy exactly.
 */
public abstract class TclPushStub extends Binder implements PushServiceInterface {

    public TclPushStub() {
        attachInterface(this, "com.ralsadex.push.android.service.TclPushService");
    }

    public static PushServiceInterface asInterface(IBinder ibinder) {

        if (ibinder == null)
            return null;
        IInterface iinterface = ibinder.queryLocalInterface(
                "com.ralsadex.push.android.service.TclPushService");
        // Within the same process the object is returned directly and no parceling takes place.
        // Otherwise calls go through a proxy.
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
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) {

        switch (i) {
            case INTERFACE_TRANSACTION: {
                parcel1.writeString("com.ralsadex.push.android.service.TclPushService");
                return true;
            }
            case 1: {
                // enforceInterface throws SecurityException if the caller wrote a different
                // descriptor. Strings must be read in the order the proxy wrote them.
                parcel.enforceInterface("com.ralsadex.push.android.service.TclPushService");
                String s = parcel.readString();
                String s1 = parcel.readString();
                String s2 = parcel.readString();
                forwardOne(s, s1, s2);
                parcel1.writeNoException();
                return true;
            }
            case 2:
                parcel.enforceInterface("com.ralsadex.push.android.service.TclPushService");
                // Read order is userId, offset, packet, matching forwardTwo's parameter order.
                String s3 = parcel.readString();
                String s4 = parcel.readString();
                String s5 = parcel.readString();
                forwardTwo(s3, s4, s5);
                parcel1.writeNoException();
                return true;
        }
        // Unknown codes fall through to Binder's default handling.
        try {
            return super.onTransact(i, parcel, parcel1, j);
        } catch (RemoteException e) {
            // rethrow never returns. The throw keeps the compiler satisfied.
            throw rethrow(e);
        }
    }

    // Passes a checked exception on without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final int TRANSACTION_forwardOne = 1;
    static final int TRANSACTION_forwardTwo = 2;
}
