/*
 * Receives the udid from the game center service and forwards it to the channel's handler as
 * MSG_SUCCESS. It then unregisters itself from the service.
 */
package cn.m4399.operate.control.channel;

import android.os.RemoteException;

import cn.m4399.recharge.utils.common.FtnnLog;

import com.ralledor.redwolf.SdkTaskCallbackStub;

class UdidCallback extends SdkTaskCallbackStub {

    final UdidServiceConnection connection;

    UdidCallback(UdidServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onGetUdId(String udId) throws RemoteException {
        FtnnLog.d("onGetUdId: " + udId);
        // The AIDL callback runs on a binder thread, and posting to mHandler moves the handling
        // onto the handler's thread.
        connection.channel.mHandler.obtainMessage(GameCenterChannel.MSG_SUCCESS, udId)
                .sendToTarget();
        connection.channel.gameCenterService.unregisterCallback(connection.udidCallback);
    }
}
