/*
 * Receiving side of the ISdkTaskCallback binder interface: subclasses implement onGetUdId, and
 * onTransact decodes incoming calls into it. asInterface returns the in-process object when there
 * is one, or a proxy.
 */
package com.ralledor.redwolf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SdkTaskCallbackStub extends Binder implements UdIdCallback {
    private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.ISdkTaskCallback";
    static final int TRANSACTION_onGetUdId = 1;

    public SdkTaskCallbackStub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
        // returns it directly instead of a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    public static UdIdCallback asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        // A missing or foreign local interface means the binder lives elsewhere, so calls go
        // through SdkTaskCallbackProxy.
        if (iin == null || !(iin instanceof UdIdCallback)) {
            return new SdkTaskCallbackProxy(binder);
        }
        return (UdIdCallback) iin;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        if (code != TRANSACTION_onGetUdId) {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // Answers the descriptor query that the framework sends with INTERFACE_TRANSACTION.
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Throws if the caller wrote a different interface token.
        data.enforceInterface(DESCRIPTOR);
        onGetUdId(data.readString());
        reply.writeNoException();
        return true;
    }
}
