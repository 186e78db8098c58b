// Plain stand-in for the game-center host app: a service that hands out a udid over the
// ITaskBinder / ISdkTaskCallback protocol (see com.ralledor.redwolf.TaskBinderStub).
package com.m4399.gamecenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralledor.redwolf.TaskBinderStub;
import com.ralledor.redwolf.UdIdCallback;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * start() runs the udid task: every registered callback gets onGetUdId(udid), and so does a
 * callback registered while the task runs, until stop().
 */
public class GameCenterService extends Service {
    private final String udid = "gc-" + UUID.randomUUID();
    private final List<UdIdCallback> callbacks = new CopyOnWriteArrayList<UdIdCallback>();
    private volatile boolean running;

    private final TaskBinderStub binder = new TaskBinderStub() {
        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void registerCallback(UdIdCallback callback) throws RemoteException {
            callbacks.add(callback);
            if (running) {
                callback.onGetUdId(udid);
            }
        }

        @Override
        public void start() throws RemoteException {
            running = true;
            for (UdIdCallback callback : callbacks) {
                callback.onGetUdId(udid);
            }
        }

        @Override
        public void stop() {
            running = false;
        }

        @Override
        public void unregisterCallback(UdIdCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    public String getUdid() {
        return udid;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
