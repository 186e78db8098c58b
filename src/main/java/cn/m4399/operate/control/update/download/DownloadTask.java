/*
 * Base class for fetching an upgrade file and handing an APK to the system installer. create picks
 * PatchDownloader when the info is a patch and ApkDownloader otherwise. download first writes a
 * meta file into the storage directory and makes sure the target file exists. It then issues a GET
 * whose resume headers are computed up front, and progress and outcome reach the listener through
 * DownloadResponseHandler. Subclasses decide in install which file goes to installApk, and cleanup
 * deletes the meta file.
 */
package cn.m4399.operate.control.update.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.m4399.operate.config.ResultMessages;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;
import com.loopj.android.http.AsyncHttpClient;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public abstract class DownloadTask {
    private AsyncHttpClient httpClient;
    private Context mContext;
    String targetPath;
    /**
     * Copied from GameUpgradeInfo; when true, UpgradeController.downloadUpdate skips the network
     * and calls install directly.
     */
    boolean hasLocalSrc;
    private String url;
    private String storageDir;
    /**
     * Text written to the meta file; create passes the patch MD5 for patches and the APK MD5
     * otherwise.
     */
    private String metaContent;

    DownloadTask(Context context, String storageDir, String targetFile, String url, String meta, boolean haveLocalSrc) {
        this.mContext = context;
        this.targetPath = targetFile;
        this.url = url;
        this.storageDir = storageDir;
        this.metaContent = meta;
        this.hasLocalSrc = haveLocalSrc;
        this.httpClient = new AsyncHttpClient();
    }

    /**
     * Writes the meta file first, then returns true if the target exists or could be created. A
     * failed create prints the stack trace and returns false.
     */
    private boolean prepareTarget() {
        this.writeMeta();
        File targetFile = new File(this.targetPath);
        if (targetFile.exists()) {
            // A kept partial file is resumed, and a retry reuses the file of the first attempt.
            return true;
        }
        try {
            return targetFile.createNewFile();
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void writeMeta() {
        // A fixed name inside storageDir, so each call overwrites the single meta file of that
        // directory.
        File metaFile = new File(this.storageDir + "/.upgrade_meta");
        FtnnIOUtils.writeFile(metaFile, this.metaContent);
    }

    private void deleteMeta() {
        File metaFile = new File(this.storageDir + "/.upgrade_meta");
        if (metaFile.exists()) {
            metaFile.delete();
        }
    }

    public static DownloadTask create(Context context, GameUpgradeInfo info) {
        boolean haveLocalSrc = info.getHaveLocalApk();
        String localFilePath = info.getLocalApkPath();
        if (info.isPatch()) {
            // For a patch, the target is the patch file and the meta holds the patch MD5, while
            // the full APK's MD5 is kept separately in apkMd5.
            PatchDownloader patchDownloader = new PatchDownloader(context, info.getUpgradeDir(), localFilePath, info.getPatchUrl(), info.getPatchMd5(), haveLocalSrc);
            patchDownloader.apkMd5 = info.getMd5();
            return patchDownloader;
        }
        return new ApkDownloader(context, info.getUpgradeDir(), localFilePath, info.getDownloadUrl(), info.getMd5(), haveLocalSrc);
    }

    @SuppressLint(value={"SetWorldReadable"})
    private void makeWorldReadable(String path) {
        File file = new File(path);
        // After GINGERBREAD, the File setters are called with ownerOnly false, granting read and
        // execute to every user.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            file.setReadable(true, false);
            file.setExecutable(true, false);
            return;
        }
        // Old platforms fall back to chmod
        try {
            Runtime.getRuntime().exec("chmod 777 " + path);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void download(Callbacks.OnDownloadListener listener) {
        if (!this.prepareTarget()) {
            // When the target cannot be prepared, code 53 and its ResultMessages text go to the
            // listener, and no request is made.
            listener.onDownloadFail(53, ResultMessages.messages.get(53));
            return;
        }
        this.httpClient.clearBasicAuth();
        File target = new File(this.targetPath);
        FtnnLog.d("doDownload, " + this.url);
        // The library sets up the resume offset and Range header only after the request has
        // started, racing with the reply; they are set up here, before the request.
        DownloadResponseHandler handler = new DownloadResponseHandler(this, target, listener);
        HttpGet resume = new HttpGet(this.url);
        handler.updateRequestHeaders(resume);
        this.httpClient.get(this.mContext, this.url, resume.getAllHeaders(), null, handler);
    }

    public abstract void install(String sourceApkPath);

    void installApk(String apkPath) {
        File apkFile = new File(apkPath);
        if (apkFile.exists() && apkFile.isFile()) {
            this.makeWorldReadable(apkPath);
            Intent i = new Intent("android.intent.action.VIEW");
            // A file URI with the APK MIME type, started in a new task because mContext need not
            // be an Activity.
            i.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(i);
        }
    }

    public boolean haveLocalSrc() {
        return this.hasLocalSrc;
    }

    public void cancel() {
        // Cancels every request made by this client; the partial file stays on disk for a later
        // resume.
        this.httpClient.cancelAllRequests(true);
    }

    public void cleanup() {
        this.deleteMeta();
    }
}
