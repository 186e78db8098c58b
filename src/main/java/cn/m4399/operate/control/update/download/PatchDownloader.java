/*
 * Download task for a patch that is applied to the installed APK before installing. When a local
 * copy already exists, install opens the APK beside the patch directly. Otherwise a new thread
 * runs PatchRunnable with the source APK path. cleanup also deletes both the patch and that APK.
 */
package cn.m4399.operate.control.update.download;

import android.content.Context;

import java.io.File;

public class PatchDownloader extends DownloadTask {
    // md5 of the complete APK, checked after merging
    String apkMd5;

    PatchDownloader(Context context, String storageDir, String patchSaveName, String url, String meta, boolean haveLocalSrc) {
        super(context, storageDir, patchSaveName, url, meta, haveLocalSrc);
    }

    private void runPatch(String sourceApkPath) {
        new Thread(new PatchRunnable(this, sourceApkPath)).start();
    }

    @Override
    public void install(String sourceApkPath) {
        if (this.hasLocalSrc) {
            // The APK path is the patch path with every ".patch" removed, for example x.apk.patch
            // becomes x.apk.
            String newApkPath = this.targetPath.replace(".patch", "");
            this.installApk(newApkPath);
        } else {
            this.runPatch(sourceApkPath);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        File targetFile = new File(this.targetPath);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        if ((targetFile = new File(this.targetPath.replace(".patch", ""))).exists()) {
            targetFile.delete();
        }
    }
}
