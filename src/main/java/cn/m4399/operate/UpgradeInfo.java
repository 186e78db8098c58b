package cn.m4399.operate;

public final class UpgradeInfo {
    /**
     * Upgrade type: apk operate
     */
    public static final int UPGRADE_TYPE_APK = 0;
    /**
     * Upgrade type: patch operate
     */
    public static final int UPGRADE_TYPE_PATCH = 1;
    /**
     * No new apk version.
     */
    public static final int APK_CHECK_NO_UPDATE = 0;
    /**
     * Need update.
     */
    public static final int APK_CHECK_NEED_UPDATE = 1;
    /**
     * illegal param.
     */
    public static final int APK_CHECK_PARAM_ERROR = 2;
    /**
     * Error while storage.
     */
    public static final int APK_CHECK_STORAGE_ERROR = 3;
    /**
     * while checking apk file md5.
     */
    public static final int APK_CHECK_APK_MD5 = 4;
    /**
     * Error while checking.
     */
    public static final int APK_CHECK_ERROR = 5;
    /**
     * unknown error while check, unknown status.
     */
    public static final int APK_CHECK_UNKNOWN_ERROR = 6;
    /**
     * Update type: apk/patch
     */
    private int upgradeType;
    /**
     * Version name/code.
     */
    private String versionName, versionCode;
    /**
     * Upgrade message and time.
     */
    private String upgradeMsg, upgradeTime;
    /**
     * Upgrade size and new apk size.
     */
    private String upgradeSize, newApkSize;
    /**
     * Result code.
     */
    private int resultCode;
    /**
     * Result verbose.
     */
    private String resultMsg;
    /**
     * Whether the upgrade is compulsory.
     */
    private boolean compel;
    /**
     * Whether a local upgrade file is available.
     */
    private boolean localSrc;


    public UpgradeInfo(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public UpgradeInfo(int resultCode, String resultMsg, int upgradeType, String versionName,
                       String versionCode, String upgradeMsg, String upgradeTime, String upgradeSize, String newApkSize,
                       boolean compel, boolean localSrc) {
        this(resultCode, resultMsg);
        this.upgradeType = upgradeType;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.upgradeMsg = upgradeMsg;
        this.upgradeTime = upgradeTime;
        this.upgradeSize = upgradeSize;
        this.newApkSize = newApkSize;
        this.compel = compel;
        this.localSrc = localSrc;
    }


    /**
     * @return the newApkSize
     */
    public final String getNewApkSize() {
        return newApkSize;
    }

    /**
     * Result code: {@link #APK_CHECK_ERROR}, {@link #APK_CHECK_NEED_UPDATE}, etc.
     *
     * @return the resultCode
     */
    public final int getResultCode() {
        return resultCode;
    }

    /**
     * @return the resultMsg
     */
    public final String getResultMsg() {
        return resultMsg;
    }

    /**
     * @return the upgradeMsg
     */
    public final String getUpgradeMsg() {
        return upgradeMsg;
    }

    /**
     * @return the upgradeSize
     */
    public final String getUpgradeSize() {
        return upgradeSize;
    }

    /**
     * @return the upgradeTime
     */
    public final String getUpgradeTime() {
        return upgradeTime;
    }

    /**
     * @return the upgradeType
     */
    public final int getUpgradeType() {
        return upgradeType;
    }

    /**
     * @return the versionCode
     */
    public final String getVersionCode() {
        return versionCode;
    }

    /**
     * @return the versionName
     */
    public final String getVersionName() {
        return versionName;
    }

    /**
     * Get whether this new version must be upgrade or not.
     *
     * @return the compel upgrade
     */
    public final boolean isCompel() {
        return compel;
    }

    /**
     * @return whether a local upgrade file is available.
     */
    public final boolean haveLocalSrc() {
        return localSrc;
    }

    @Override
    public final String toString() {
        // Return debug info.
        StringBuilder buffer = new StringBuilder();
        buffer.append("Upgrade info : {")
                .append("\nupgradeType: ").append(upgradeType == UPGRADE_TYPE_PATCH ? "patch" : "apk")
                .append("\nversionName: ").append(versionName)
                .append("\nversionCode: ").append(versionCode)
                .append("\nupgradeMsg: ").append(upgradeMsg)
                .append("\nupgradeTime: ").append(upgradeTime)
                .append("\nupgradeSize(M): ").append(upgradeSize)
                .append("\nnewApkSize(M): ").append(newApkSize)
                .append("\nisCompel: ").append(compel)
                .append("\nhaveLocalApk(Patch)").append(localSrc)
                .append("}");
        return buffer.toString();
    }
}
