/*
 * A download task for a full APK: once downloaded, the file is installed as it is, with no merge
 * step.
 */
package cn.m4399.operate.control.update.download;

import android.content.Context;

public class ApkDownloader extends DownloadTask {
    ApkDownloader(Context context, String storageDir, String apkSaveName, String url, String meta, boolean haveLocalSrc) {
        super(context, storageDir, apkSaveName, url, meta, haveLocalSrc);
    }

    @Override
    public void install(String sourceApkPath) {
        // The argument is not used; the installed file is always this task's own downloaded
        // targetPath.
        this.installApk(this.targetPath);
    }
}
