/*
 * Holds the server's description of a newer build and, while it is being built, decides whether a
 * matching package is already cached in the upgrade directory. The fields are parsed with opt*
 * getters, so missing keys become "" or 0. A non-empty patch URL makes this a patch upgrade, and
 * that choice sets the local file name. A cached full APK whose archive versionCode and MD5 match
 * the server marks haveLocalApk. Otherwise the cached files and the shared .upgrade_meta file are
 * deleted, unless that meta file holds the expected MD5.
 */
package cn.m4399.operate.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.util.FileDigest;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 当前游戏更新信息
 *
 */
public class GameUpgradeInfo implements Serializable {
    // 更新类型，0：整包升级，1：差分包升级，默认为0
    private int upgradeType;
    private String id;
    // 游戏包名（加上后缀就是游戏安装包 apk）
    private String packageName;
    // 游戏版本
    private String version;
    // 游戏版本号
    private int versionCode;
    // 游戏的发布时间
    private String releaseDate;
    // 是否强制升级
    private int compel;
    // 更新日志
    private String updateInfo;
    // 新的安装包文件的 md5
    private String md5;
    // 新的安装包文件的大小
    private String sizeText;
    // 新安装包的字节数
    private long sizeByte;
    // 整包的下载地址
    private String downloadUrl;

    // 差分包的下载地址
    private String patchUrl;
    // 差分包的大小
    private String patchSize;
    // 差分包的 md5
    private String patchMd5;

    // 安装包的路径，包括整包和差分包
    private String localApkPath;

    // 本地是否已有与线上版本一致的完整安装包
    private boolean haveLocalApk;
    // 缓存的路径
    private String upgradeDir;

    /**
     * result must be non-null, because every field is read from it directly.
     */
    public GameUpgradeInfo(String upgradeDir, JSONObject result) {
        this.id = result.optString("id");
        this.packageName = result.optString("packag");
        this.version = result.optString("version");
        this.versionCode = result.optInt("versioncode");
        this.releaseDate = FtnnTimeUtils.formatDate(result.optInt("dateline"));
        this.compel = result.optInt("is_compel");
        this.updateInfo = result.optString("update_info");
        this.md5 = result.optString("md5_file");
        this.sizeText = result.optString("size");
        this.sizeByte = result.optLong("size_byte");
        this.downloadUrl = result.optString("downurl");
        this.patchUrl = result.optString("patch");
        this.patchSize = result.optString("patchSize");
        this.patchMd5 = result.optString("patchMd5");

        // 更新缓存目录
        this.upgradeDir = upgradeDir;
        // 更新类型
        initUpgradeType();
        // 更新包路径
        buildApkPath(upgradeDir);

        // Relies on initUpgradeType and buildApkPath having run first, since isPatch and
        // localApkPath are read here.
        if (isPatch()) {
            checkPatch(localApkPath);
        } else {
            haveLocalApk = hasLocalApk(localApkPath);
            // Example: with no matching APK, a meta file holding "abc" and an online md5 of "abc",
            // the cached file is kept; with any other meta content it is deleted along with the
            // meta file.
            if (!haveLocalApk && !checkMeta(md5)) {
                removeFile(localApkPath);
            }
        }
    }

    /**
     * Removes the given file if it exists, and removes the meta file in every case, even when the
     * given file was absent.
     */
    private void clearFiles(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }

        File metaFile = new File(upgradeDir + "/.upgrade_meta");
        if (metaFile.exists()) {
            metaFile.delete();
        }
    }
    private void initUpgradeType() {
        // An empty or missing "patch" field means a full-package upgrade.
        this.upgradeType = !StringUtils.isEmpty(patchUrl) ? UpgradeInfo.UPGRADE_TYPE_PATCH : UpgradeInfo.UPGRADE_TYPE_APK;
    }
    private void buildApkPath(String upgradeDir) {
        String ext = isPatch() ? ".apk.patch" : ".apk";
        // getName keeps only the last path segment: a packag of "games/demo" with a patch URL
        // gives upgradeDir + "/demo.apk.patch".
        String fileName = new File(packageName).getName();
        localApkPath = upgradeDir + "/" + fileName + ext;
    }
    private boolean hasLocalApk(String apkPath) {
        File apk = new File(apkPath);
        if (apk.exists()) {
            // 版本号和 md5 都与线上一致时，不需要再下载更新的包
            PackageManager pm = OperateCenterConfig.getConfig().getAppContext().getPackageManager();
            // Reads the package info of an uninstalled archive; it is null when the file cannot be
            // parsed as an APK.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
            if (packageInfo != null && packageInfo.versionCode == versionCode) {
                String localApkMd5 = FileDigest.getFileMd5(apk);
                FtnnLog.v("GameUpgradeInfo", "localApkMd5: " + localApkMd5 + ", onlineApkMd5: " + md5);
                // Exact string match against FileDigest's output; both the version code and this
                // MD5 must match before the APK counts as present.
                if (md5.equals(localApkMd5)) {
                    return true;
                }
            }
        }
        return false;
    }
    private void checkPatch(String patchApkPath) {
        // Strips ".patch" to get the full-APK path, so a patch upgrade is also satisfied when the
        // full APK of this version is already cached.
        String apkPath = patchApkPath.replace(".patch", "");
        haveLocalApk = hasLocalApk(apkPath);
        // In patch mode the meta file is checked against patchMd5, and a mismatch deletes both the
        // patch file and the full APK.
        if (!haveLocalApk && !checkMeta(patchMd5)) {
            removeFile(patchApkPath);
            removeFile(apkPath);
        }
    }
    private void removeFile(String path) {
        File f = new File(path);
        clearFiles(f);
    }
    private boolean checkMeta(String expectedMd5) {
        if (expectedMd5 == null) {
            return false;
        }
        File metaFile = new File(upgradeDir + "/.upgrade_meta");
        // The whole content of the meta file is compared with the expected MD5.
        String metaMd5 = FtnnIOUtils.readFile(metaFile);
        FtnnLog.v("GameUpgradeInfo", "md5: expectedMd5 = " + expectedMd5 + ": " + metaMd5);
        return expectedMd5.equals(metaMd5);
    }

    public int getVersionCode() {
        return versionCode;
    }
    public boolean isPatch() {
        return upgradeType == UpgradeInfo.UPGRADE_TYPE_PATCH;
    }
    public long getSizeByte() {
        return sizeByte;
    }
    public boolean getHaveLocalApk() {
        return haveLocalApk;
    }
    public final String getMd5() {
        return md5;
    }
    public final String getPatchMd5() {
        return patchMd5;
    }
    public final String getDownloadUrl() {
        return downloadUrl;
    }
    public final String getPatchUrl() {
        return patchUrl;
    }
    public final String getLocalApkPath() {
        return localApkPath;
    }
    public String getUpgradeDir() {
        return upgradeDir;
    }
    public final String getReleaseDate() {
        return releaseDate;
    }
    public final String getUpdateInfo() {
        return updateInfo;
    }
    public final String getPatchSize() {
        return patchSize;
    }
    public final String getSize() {
        return sizeText;
    }
    public int getUpgradeType() {
        return upgradeType;
    }
    public final String getVersion() {
        return version;
    }
    public boolean isCompel() {
        // Only an is_compel of 1 counts as forced; a missing value reads as 0 and gives false.
        return compel == 1;
    }

    @Override
    public String toString() {
        return "GameUpgradeInfo: [" + id + ", " + packageName + ", " + version + ", " + versionCode + ", " + releaseDate + ", (update info)" + updateInfo +
                ", (isCompel)" + compel + ", " + md5 + "," + downloadUrl + "," + sizeText + "," + sizeByte +
                ", (haveLocalApk)" + haveLocalApk + ", " + patchMd5 + "," + patchSize + ", " + patchUrl + ", " + localApkPath + "]";
    }
}
