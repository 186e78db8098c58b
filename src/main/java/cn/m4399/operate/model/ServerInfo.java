package cn.m4399.operate.model;

import android.content.Context;

import cn.m4399.recharge.utils.common.PropertyUtils;

/**
 * 游戏服务器信息，读自 SDK 环境存储（ope_sdk/device）
 *
 */
public class ServerInfo {
    private String serverSerial = "";
    private String uid = "";

    public void load(Context context) {
        PropertyUtils properties = new PropertyUtils(context, "ope_sdk", "device");
        serverSerial = properties.getProperty("SERVER_SERIAL", "");
        uid = properties.getProperty("UID", "");
    }

    public String getServerSerial() {
        return serverSerial;
    }
    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "ServerInfo: [" + serverSerial + ", " + uid + "]";
    }
}
