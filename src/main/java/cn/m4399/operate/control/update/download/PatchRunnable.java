/*
 * Builds a new APK from the installed APK and a downloaded bsdiff patch, checks its MD5 against
 * the expected value when one is given, and installs it. Both files are read fully into memory
 * before jbsdiff writes the merged output. If reading or merging fails, or the digest does not
 * match, the step is logged and nothing is installed.
 */
package cn.m4399.operate.control.update.download;

import cn.m4399.operate.util.FileDigest;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Merges the downloaded bsdiff patch with the installed APK, then installs the result.
 */
class PatchRunnable
implements Runnable {
    final PatchDownloader downloader;
    final String srcApk;

    PatchRunnable(PatchDownloader downloader, String srcApk) {
        this.downloader = downloader;
        this.srcApk = srcApk;
    }

    private static byte[] readBytes(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            // The length is cast to int, so the whole file must fit in a single byte array.
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }

    @Override
    public void run() {
        // The output path is the patch path with ".patch" removed, e.g. "/d/game_2.patch" becomes
        // "/d/game_2". replace removes every occurrence in the path, not only the suffix.
        String newApkPath = this.downloader.targetPath.replace(".patch", "");
        try {
            byte[] oldApk = readBytes(this.srcApk);
            byte[] patch = readBytes(this.downloader.targetPath);
            OutputStream out = new FileOutputStream(newApkPath);
            try {
                // The stream is closed in finally, so it is released even when the merge throws.
                Patch.patch(oldApk, patch, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any failure returns without installing; a partly written output file may remain at
            // newApkPath.
            FtnnLog.e("PatchRunnable", "merge patch failed: " + e);
            return;
        }
        String apkMd5 = this.downloader.apkMd5;
        // An empty expected MD5 skips the check. Otherwise a mismatch stops the install, including
        // a null digest from a file that cannot be read.
        if (!StringUtils.isEmpty(apkMd5) && !apkMd5.equals(FileDigest.getFileMd5(new File(newApkPath)))) {
            FtnnLog.e("PatchRunnable", "merged apk md5 mismatch, expected " + apkMd5);
            return;
        }
        this.downloader.installApk(newApkPath);
    }
}
