package cn.m4399.operate.config;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.ServerInfo;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.HashMap;

/**
 * Provide SDK environment refer to used params.
 *
 */
public class SdkEnvironment {

    /**
     * Current version of SDK.
     */
    public static final String VERSION =
            "1.3.9";
    // singleton instance.
    private static SdkEnvironment instance;
    // Device information include id / model info and version etc.
    private DeviceInfo deviceInfo = new DeviceInfo();
    // Game information include game key / game channel / version etc.
    private GameInfo gameInfo = new GameInfo();
    // Server information include server serial / uid.
    private ServerInfo serverInfo = new ServerInfo();
    private PropertyUtils properties;
    private Context context;

    /**
     * Constructor
     */
    private SdkEnvironment() {
    }

    /**
     * Returns the singleton instance
     *
     * @return the singleton
     */
    public static SdkEnvironment getInstance() {
        synchronized (SdkEnvironment.class) {
            if (instance == null) {
                instance = new SdkEnvironment();
            }
        }

        return instance;
    }

    /**
     * Build JSON params of device, game, SDK version and network type.
     *
     * @return Params info.
     */
    private String buildParams() {
        StringBuilder params = new StringBuilder();
        OperateCenterConfig config = OperateCenterConfig.getConfig();

        // Build device params.
        // Start
        params.append("{\"DEVICE_IDENTIFIER\":\"").append(deviceInfo.getId()).append("\",");
        // Resolution
        params.append("\"SCREEN_RESOLUTION\":\"").append(deviceInfo.getWidth()).append("*")
                .append(deviceInfo.getHeight()).append("\",");
        // Model
        params.append("\"DEVICE_MODEL\":\"").append(deviceInfo.getModel()).append("\",");
        // Device model version
        params.append("\"DEVICE_MODEL_VERSION\":\"").append(deviceInfo.getModelVersion()).append("\",");
        // OS version
        params.append("\"SYSTEM_VERSION\":\"").append(deviceInfo.getSystemVersion()).append("\",");
        // Android platform
        params.append("\"PLATFORM_TYPE\":\"").append(DeviceInfo.getPlatformType()).append("\",");
        // Build game params.
        // Game key
        params.append("\"GAME_KEY\":\"").append(gameInfo.getGameKey()).append("\",");
        // Game channel
        params.append("\"CANAL_IDENTIFIER\":\"").append(gameInfo.getChannel()).append("\",");
        // Server id
        if (!android.text.TextUtils.isEmpty(serverInfo.getServerSerial())) {
            params.append("\"SERVER_SERIAL\":\"").append(serverInfo.getServerSerial()).append("\",");
        }
        //SDK version
        params.append("\"SDK_VERSION\":\"").append(VERSION).append("\",");
        // Game version
        params.append("\"GAME_VERSION\":\"").append(gameInfo.getVersion()).append("\",");
        // BID
        params.append("\"BID\":\"").append(gameInfo.getBid()).append("\",");
        // IMSI
        params.append("\"IMSI\":\"").append(deviceInfo.getImsi()).append("\",");
        // PHONE
        params.append("\"PHONE\":\"").append(deviceInfo.getPhone()).append("\",");
        // UDID
        String udid = deviceInfo.getUdid();
        params.append("\"UDID\":\"").append(udid == null ? "" : udid).append("\",");
        // DEBUG flag
        params.append("\"DEBUG\":\"").append(
                String.valueOf(config.isDebugEnabled())).append("\"");
        updateNetworkType();
        params.append(",\"NETWORK_TYPE\":\"").append(deviceInfo.getNetworkType()).append("\"");
        // End: }
        params.append("}");

        return params.toString();
    }

    private void updateNetworkType() {
        deviceInfo.setNetworkType(SystemUtils.getActiveNetworkType(context));
    }

    /**
     * @return the deviceInfo
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * @return the gameInfo
     */
    public GameInfo getGameInfo() {
        return gameInfo;
    }

    /**
     * @return the serverInfo
     */
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * Build JSON params with the UID property added.
     *
     * @return Params info with UID section.
     */
    public String buildParamsWithUid() {
        String params = buildParams();
        // Add UID before every closing brace.
        StringBuilder uid = new StringBuilder();
        uid.append(",\"UID\":\"").append(serverInfo.getUid()).append("\"}");
        params = params.replace("}", uid.toString());

        return params;
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public void init(Context context) {
        this.context = context;
        this.properties = new PropertyUtils(context, "ope_sdk", "device");

        deviceInfo.load(context);
        gameInfo.load(context);
        serverInfo = new ServerInfo();
        serverInfo.load(context);
    }

    void setGameKey(String gameKey) {
        gameInfo.setUnionId(gameKey);
    }

    void setClientId(String clientId) {
        gameInfo.setClientId(clientId);
    }

    public void setProperties(HashMap property) {
        if (properties == null || property == null) {
            return;
        }
        properties.setProperties(property);
    }

    public void setProperty(String name, String value) {
        if (properties == null) {
            return;
        }
        properties.setProperty(name, value);
    }

    /**
     * Debug string.
     */
    @Override
    public String toString() {
        // Return debug info.
        StringBuilder buffer = new StringBuilder();
        buffer.append("Device: \n").append(getDeviceInfo().toString()).append("\n")
                .append(getGameInfo().toString()).append("\n")
                .append(getServerInfo().toString());

        return buffer.toString();
    }
}
