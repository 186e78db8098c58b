package cn.m4399.operate.control.collect;

/**
 * 心跳：定期上报最近一次的 App 状态和设备数据
 */
public class Heartbeat implements Runnable {

    /**
     * Written by StateReporter on its own thread.
     */
    static volatile String lastAction = "APP_DID_FINISH_LAUNCHING";

    @Override
    public void run() {
        String action = lastAction;
        StateReporter.post("http://m.api.example/openapi/heartbeat.html", action, "Heartbeat " + action);
    }
}
