/*
 * Gathers the running game's identity in load(Context): name and key from manifest metadata with a
 * config fallback, package name, version, APK path, channel, client id and union id. Until load
 * runs, the getters return the constructor defaults. The channel starts from the environment's
 * CANAL_IDENTIFIER. Only when that value is non-empty and the manifest flag allows it is the
 * installed APK scanned as a zip, and a found name replaces the channel and is written back to the
 * environment. load ends by pushing GAME_KEY and client_id into SdkEnvironment, and setClientId
 * keeps client_id synced afterwards.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 游戏信息
 *
 */
public class GameInfo {
    private String gameName;
    private String gameKey;
    private String unionId;
    private String clientId;
    // 当前游戏的渠道
    private String channel;

    private String packageName;
    private String versionName;
    private int versionCode;
    private String apkPath;

    // 是否多渠道包
    private boolean multiChannel;
    private int forumsId = -1;
    /**
     * Stays -1 until setOrientation is called; in this class it is only read by toString.
     */
    private int orientation = -1;

    /**
     * These defaults remain if load is never called or the package info cannot be read.
     */
    public GameInfo() {
        packageName = "";
        versionName = "";
        versionCode = 0;
        apkPath = "";
    }

    /**
     * 填充到 SDK 环境中
     */
    private void applySdkProperties() {
        // Runs at the end of load, after clientId has been read from the same environment, so
        // client_id is written back unchanged while GAME_KEY carries the key resolved from
        // metadata or config.
        HashMap<String, String> properties =  new HashMap<>();

        properties.put("GAME_KEY", gameKey);
        properties.put("client_id", clientId);

        SdkEnvironment.getInstance().setProperties(properties);
    }

    /**
     * 读基础信息
     */
    public void load(Context context) {
        // 名称和游戏 key
        gameName = readGameName(context);
        // Like the name, the key falls back to OperateCenterConfig only when the metadata entry is
        // absent.
        gameKey = readGameKey(context);

        // 包信息
        PackageInfo packageInfo = SystemUtils.getPkgInfo(context);
        // When package info is null, the "" and 0 defaults from the constructor stay in place.
        if (packageInfo != null) {
            this.packageName = packageInfo.packageName;
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
        }
        // apk 信息
        ApplicationInfo appInfo = SystemUtils.getAppInfo(context);
        if (appInfo != null) {
            apkPath = appInfo.sourceDir;
        }

        // 渠道
        channel = SdkEnvironment.getInstance().getProperty("CANAL_IDENTIFIER", "");
        // The scan is skipped when no channel is configured, or when FTNN_FLAG_ENABLE_CHANNEL is
        // false or missing.
        if (!TextUtils.isEmpty(channel) && isChannelEnabled(context)) {
            // If the scan finds nothing, the configured channel stays, as in the environment.
            channel = resolveChannel(apkPath);
        }

        // ClientID
        clientId = SdkEnvironment.getInstance().getProperty("client_id", "");
        // 应用联盟
        unionId = SdkEnvironment.getInstance().getProperty("game_union", "");

        FtnnLog.d("GameInfo inited: " + toString());

        // 将拿到的数据放入到运行环境中
        applySdkProperties();
    }

    private String readGameName(Context context) {
        String name = readMetadata(context, "name");
        // Only a missing entry triggers the fallback; an empty string in the metadata is kept as
        // the name.
        if (name == null) {
            name = OperateCenterConfig.getConfig().getGameName();
        }
        return name;
    }
    private String readGameKey(Context context) {
        String key = readMetadata(context, "gamekey");
        if (key == null) {
            key = OperateCenterConfig.getConfig().getGameKey();
        }
        return key;
    }
    private String readMetadata(Context context, String key) {
        Object value = SystemUtils.getMetadata(context, key);
        // String.valueOf turns non-string metadata, such as a value the manifest parsed as an
        // Integer, into text.
        return value == null ? null : String.valueOf(value);
    }

    private boolean isChannelEnabled(Context context) {
        boolean enableChannel = false;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getBoolean returns false when the key is absent, so a manifest without
                // the flag disables the scan.
                enableChannel = appInfo.metaData.getBoolean("FTNN_FLAG_ENABLE_CHANNEL");
            }
            // 获取不到就不是多渠道打包
        } catch (PackageManager.NameNotFoundException e) {
            FtnnLog.v("Multi-channel distribution disabled!");
        }
        FtnnLog.d("Enabled multi channel distribution ? " + enableChannel);
        return enableChannel;
    }

    private String resolveChannel(String apk) {
        String ch = scanChannelFromApk(apk);
        if (!TextUtils.isEmpty(ch)) {
            // Also stored in the environment, so later readers of CANAL_IDENTIFIER see the
            // detected channel.
            SdkEnvironment.getInstance().setProperty("CANAL_IDENTIFIER", ch);
        }
        return TextUtils.isEmpty(ch) ? channel : ch;
    }
    /**
     * Walks the zip entries in stored order and stops at the first match; it returns "" when
     * nothing matches or the APK cannot be opened.
     */
    private String scanChannelFromApk(String apk) {
        String prefix = "assets/m4399";
        String name = "";

        FtnnLog.d("Start at: " + System.currentTimeMillis());
        try {
            ZipFile zf = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                String filename = ze.getName();

                // A match is a directory entry of size 0 whose name contains the prefix.
                if (ze.isDirectory() && ze.getSize() == 0 && filename.contains(prefix)) {
                    // Takes the text between the first underscore and the last slash: an entry
                    // ending in "_a1/" after the prefix yields "a1".
                    name = filename.substring(filename.indexOf('_') + 1, filename.lastIndexOf("/"));
                    break;
                }
            }
            zf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FtnnLog.v("End at: " + System.currentTimeMillis() + ", detect channel name: " + name);

        return name;
    }

    private void setProperty(String key, String value) {
        SdkEnvironment.getInstance().setProperty(key, value);
    }
    public int getVersionCode() {
        return versionCode;
    }
    public String getVersion() {
        return versionName;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getGameKey() {
        return gameKey;
    }
    public String getChannel() {
        return channel;
    }
    public boolean isMultiChannel() {
        return multiChannel;
    }
    /**
     * The is_autoupdate flag of the online config, stored as multiChannel.
     */
    public boolean isAutoUpgrade() {
        return multiChannel;
    }
    /**
     * Bundle id, i.e. the package name.
     */
    public String getBid() {
        return packageName;
    }
    public void setForumsId(int forumsId) {
        this.forumsId = forumsId;
    }
    public void setMultiChannel(boolean multiChannel) {
        this.multiChannel = multiChannel;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
    public void setClientId(String clientId) {
        this.clientId = clientId;

        // 同步到环境中
        setProperty("client_id", clientId);
    }
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        return "GameInfo: [" + gameName + ", " + gameKey + ", " + unionId + ", " + channel + ", " + packageName +
                 ", " + versionName + ", " + versionCode + ", " + apkPath + ", " + orientation + ", " + clientId + "]";
    }
}
