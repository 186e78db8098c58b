/*
 * Holds a snapshot of the device. load reads the Android ID, screen size in pixels, model, SDK
 * level, Android release and the IMSI and phone number through SystemUtils. The udid and network
 * type are never set by load; they are filled in separately through their setters and keep their
 * values across calls to load. toString prints every field in a single line.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.m4399.recharge.utils.common.SystemUtils;

/**
 * 设备信息
 *
 */
public class DeviceInfo {
    private String id;
    private int width;
    private int height;
    private String model;
    private String modelVersion;
    private String systemVersion;
    private String imsi;
    private String phone;
    // null: not asked yet, "": the game center gave no udid
    private String udid;
    private String networkType;

    /**
     * Calling load again refreshes only the fields it assigns. udid and networkType are left as
     * they were.
     */
    public void load(Context context) {
        // This can return null on devices or emulators that have no Android ID.
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are the display metrics of the context's resources, so the values follow the
        // current orientation, e.g. 1080 by 1920 in portrait.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        model = Build.MODEL;
        // The API level is stored as text, e.g. level 19 becomes "19".
        modelVersion = String.valueOf(Build.VERSION.SDK_INT);
        systemVersion = Build.VERSION.RELEASE;
        imsi = SystemUtils.getImsi(context);
        phone = SystemUtils.getTelNum(context);
    }

    /**
     * The value is a constant and does not depend on any loaded data.
     */
    public static String getPlatformType() {
        return "android";
    }

    public String getId() {
        return id;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public String getModel() {
        return model;
    }
    public String getModelVersion() {
        return modelVersion;
    }
    public String getSystemVersion() {
        return systemVersion;
    }
    public String getImsi() {
        return imsi;
    }
    public String getPhone() {
        return phone;
    }
    public String getUdid() {
        return udid;
    }
    public void setUdid(String udid) {
        this.udid = udid;
    }
    public String getNetworkType() {
        return networkType;
    }
    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    @Override
    public String toString() {
        // Width and height print as "W*H", e.g. "1080*1920"; fields that are unset print as
        // "null".
        return "DeviceInfo: [" + id + ", " + width + "*" + height + ", " + model + ", " + modelVersion + ", " + systemVersion +
                ", " + imsi + ", " + phone + ", " + udid + ", " + networkType + "]";
    }
}
