package cn.m4399.operate.model;

import android.content.Context;

import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.PropertyUtils;

import java.io.File;

/**
 * 游戏服务器信息，读自 SDK 环境存储（ope_sdk/device）；uid 读自 PayVerifier 保存的 uid 文件
 *
 */
public class ServerInfo {
    private String serverSerial = "";
    private String uid = "";

    public void load(Context context) {
        PropertyUtils properties = new PropertyUtils(context, "ope_sdk", "device");
        serverSerial = properties.getProperty("SERVER_SERIAL", "");
        // The file PayVerifier.saveUid writes: external storage when writable there, else the cache.
        File file = FtnnIOUtils.getExternalFile(PayCONST.CONSOLE_UID_FILE);
        if (file == null || !file.exists() || !file.canWrite()) {
            file = FtnnIOUtils.getCacheFile(context, PayCONST.CONSOLE_UID_FILE);
        }
        String saved = FtnnIOUtils.readFile(file);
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
