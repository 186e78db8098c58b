/*
 * Binder interface that delivers one udid string; the call may throw RemoteException.
 */
package com.ralledor.redwolf;

import android.os.IInterface;
import android.os.RemoteException;

public interface UdIdCallback extends IInterface {
    void onGetUdId(String udId) throws RemoteException;
}
