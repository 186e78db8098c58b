/*
 * Receiving side of ITaskBinder: subclasses supply the five operations, and onTransact decodes
 * codes 1 to 5 into them and writes the results back. asInterface returns a local implementation
 * found by queryLocalInterface, or else a TaskBinderProxy.
 */
package com.ralledor.redwolf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TaskBinderStub extends Binder implements TaskBinder {
    public static TaskBinder asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface iin = binder.queryLocalInterface("com.m4399.gamecenter.service.aidl.ITaskBinder");
        // When no matching local implementation is registered under the descriptor, the binder is
        // treated as remote and wrapped in a proxy.
        if (iin == null || !(iin instanceof TaskBinder)) {
            return new TaskBinderProxy(binder);
        }
        return (TaskBinder) iin;
    }

    @Override // android.os.Binder
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.m4399.gamecenter.service.aidl.ITaskBinder");
            return true;
        } else if (code == 1) {
            data.enforceInterface("com.m4399.gamecenter.service.aidl.ITaskBinder");
            boolean isRunning = isRunning();
            reply.writeNoException();
            // The boolean crosses the boundary as an int, 1 or 0, which TaskBinderProxy.isRunning
            // reads back.
            reply.writeInt(isRunning ? 1 : 0);
            return true;
        } else if (code == 2) {
            data.enforceInterface("com.m4399.gamecenter.service.aidl.ITaskBinder");
            start();
            reply.writeNoException();
            return true;
        } else if (code == 3) {
            data.enforceInterface("com.m4399.gamecenter.service.aidl.ITaskBinder");
            // The incoming binder is turned into a UdIdCallback, which is a proxy when it comes
            // from another process; a null binder yields null.
            registerCallback(SdkTaskCallbackStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else if (code == 4) {
            data.enforceInterface("com.m4399.gamecenter.service.aidl.ITaskBinder");
            unregisterCallback(SdkTaskCallbackStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else if (code != 5) {
            return super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface("com.m4399.gamecenter.service.aidl.ITaskBinder");
            stop();
            reply.writeNoException();
            return true;
        }
    }
}
