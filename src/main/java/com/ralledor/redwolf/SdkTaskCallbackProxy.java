/*
 * Client side of the ISdkTaskCallback binder interface: wraps a remote IBinder and turns each
 * onGetUdId call into a synchronous transaction that carries the string to the other process.
 */
package com.ralledor.redwolf;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SdkTaskCallbackProxy implements UdIdCallback {
    private IBinder remote;

    SdkTaskCallbackProxy(final IBinder remote) {
        this.remote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // com.ralledor.redwolf.UdIdCallback
    public final void onGetUdId(final String udId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            // The token must match the descriptor that the stub enforces, or enforceInterface on
            // the receiving side throws.
            data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ISdkTaskCallback");
            data.writeString(udId);
            this.remote.transact(SdkTaskCallbackStub.TRANSACTION_onGetUdId, data, reply, 0);
            // Rethrows any exception that the remote side wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }
}
