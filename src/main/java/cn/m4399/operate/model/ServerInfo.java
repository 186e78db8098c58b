/*
 * Holds the game server serial and the uid. load fills both from local storage, and both fields
 * stay empty strings until it runs.
 */
package cn.m4399.operate.model;

import android.content.Context;

import cn.m4399.recharge.provider.PayVerifier;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.PropertyUtils;

/**
 * 游戏服务器信息，读自 SDK 环境存储（ope_sdk/device）；uid 读自 PayVerifier 保存的 uid 文件
 *
 */
public class ServerInfo {
    /**
     * Both fields start as "", so the getters return "" before load has run.
     */
    private String serverSerial = "";
    private String uid = "";

    public void load(Context context) {
        PropertyUtils properties = new PropertyUtils(context, "ope_sdk", "device");
        serverSerial = properties.getProperty("SERVER_SERIAL", "");
        // A missing uid file gives null, which is stored as "". The uid therefore stays a string,
        // never null, after load.
        String saved = FtnnIOUtils.readFile(PayVerifier.uidFile(context));
        uid = saved != null ? saved : "";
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
