/*
 * Client side of the ITaskBinder interface: each method writes the interface token and any
 * argument into a pooled Parcel, then sends a synchronous transaction with a code from 1 to 5.
 * TaskBinderStub.onTransact maps that code back to the same method. Exceptions written by the stub
 * come back through readException, and both parcels are recycled in finally.
 */
package com.ralledor.redwolf;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class TaskBinderProxy implements TaskBinder {
    private IBinder remote;

    TaskBinderProxy(final IBinder remote) {
        this.remote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // com.ralledor.redwolf.TaskBinder
    public final void registerCallback(final UdIdCallback callback) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ITaskBinder");
            // A null callback is sent as a null binder, so the stub's asInterface yields null on
            // the other side.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // Code 3 is registerCallback in TaskBinderStub.onTransact, and the codes must stay the
            // same in both classes.
            this.remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.ralledor.redwolf.TaskBinder
    public final boolean isRunning() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ITaskBinder");
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            // The stub writes 1 for true and 0 for false, and any nonzero int here reads as
            // running.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.ralledor.redwolf.TaskBinder
    public final void start() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ITaskBinder");
            // Flag 0 makes the call wait for the reply, so start blocks until the remote side
            // returns.
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.ralledor.redwolf.TaskBinder
    public final void unregisterCallback(final UdIdCallback callback) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ITaskBinder");
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // Code 4 maps to unregisterCallback in the stub.
            this.remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.ralledor.redwolf.TaskBinder
    public final void stop() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ITaskBinder");
            // Code 5 is stop, which the stub handles in its final else branch.
            this.remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
