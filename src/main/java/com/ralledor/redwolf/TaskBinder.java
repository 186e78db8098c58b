/*
 * Declares the ITaskBinder remote calls: query, start and stop a task, and register or unregister
 * UdIdCallback listeners.
 */
package com.ralledor.redwolf;

import android.os.IInterface;
import android.os.RemoteException;

public interface TaskBinder extends IInterface {
    boolean isRunning() throws RemoteException;

    void registerCallback(UdIdCallback callback) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    void unregisterCallback(UdIdCallback callback) throws RemoteException;
}
