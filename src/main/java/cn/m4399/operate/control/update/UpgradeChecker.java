/*
 * Runs the upgrade check on a background thread. It locates the installed APK, hashes it, picks a
 * storage directory, then asks the upgrade service whether a newer version exists. Every outcome
 * is wrapped in a CheckApkResult: a local failure, a network failure or the server's JSON answer.
 * That result is handed to an executor built on the given Handler, which UpgradeController creates
 * on the main looper. Nothing happens until startCheck is called, and runCheck itself blocks on
 * the network.
 */
package cn.m4399.operate.control.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.operate.model.CheckApkResult;
import cn.m4399.operate.util.FileDigest;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class UpgradeChecker {
    CheckCallback callback;
    private Context mContext;
    private String apkPath;
    /**
     * Filled in by verifyApk and sent as md5File; it stays null if the check fails earlier.
     */
    private String apkMd5;
    /**
     * Directory for downloaded patches or APKs, chosen by prepareStorage and passed into the
     * successful result.
     */
    private String storageDir;
    private final HttpStack httpStack;
    private final Executor executor;

    UpgradeChecker(Context context, CheckCallback callback, Handler handler) {
        this.mContext = context;
        this.callback = callback;
        this.httpStack = HttpStack.newHttpStack();
        this.executor = new HandlerExecutor(this, handler);
    }

    private void postResult(CheckApkResult result) {
        this.executor.execute(new ResultTask(this, result));
    }

    /**
     * Copies the installed app's sourceDir into apkPath. Returns false, leaving apkPath unchanged,
     * when the app info is unavailable.
     */
    private boolean resolveApkSource(Context context) {
        ApplicationInfo appInfo = SystemUtils.getAppInfo(context);
        boolean gotAppInfo = appInfo != null;
        if (gotAppInfo) {
            this.apkPath = appInfo.sourceDir;
        }
        return gotAppInfo;
    }

    public static boolean isAutoUpdateEnabled() {
        return SdkEnvironment.getInstance().getGameInfo().isAutoUpgrade();
    }

    final void runCheck() {
        CheckApkResult result;
        // Both local failures share the storage-error code: no readable APK, or no storage
        // directory. Only the success path reaches the network, and it posts its own result.
        if (!this.resolveApkSource(this.mContext) || !this.verifyApk()) {
            result = new CheckApkResult(UpgradeInfo.APK_CHECK_STORAGE_ERROR, "m4399_ope_check_storage_error");
        } else if (!this.prepareStorage()) {
            result = new CheckApkResult(UpgradeInfo.APK_CHECK_STORAGE_ERROR, "m4399_ope_check_storage_error");
        } else {
            this.requestUpgrade();
            return;
        }
        this.postResult(result);
    }

    private boolean verifyApk() {
        if (StringUtils.isEmpty(this.apkPath)) {
            return false;
        }
        File apkFile = new File(this.apkPath);
        if (!apkFile.exists() || !apkFile.canRead()) {
            return false;
        }
        this.apkMd5 = FileDigest.getFileMd5(apkFile);
        return true;
    }

    private boolean prepareStorage() {
        // External storage gets an operateSDK subfolder; otherwise the app's cache directory is
        // used. mkdir creates only the last level, so the parent must already exist or the check
        // fails.
        this.storageDir = FtnnIOUtils.checkExternalStorage() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/operateSDK" : this.mContext.getCacheDir().getAbsolutePath();
        File storage = new File(this.storageDir);
        if (storage.exists()) {
            return true;
        }
        boolean mkdirSuccess = storage.mkdir();
        if (mkdirSuccess) {
            FtnnLog.v("Check Storage finished, patch or new apk storage at " + this.storageDir);
        }
        return mkdirSuccess;
    }

    private void requestUpgrade() {
        SdkEnvironment env = SdkEnvironment.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", env.buildParamsWithUid());
        params.put("versioncode", String.valueOf(env.getGameInfo().getVersionCode()));
        params.put("md5File", this.apkMd5);
        JSONObject jsonResult = this.httpStack.performRequest("https://api.example/openapi/check-upgrade.html", params);
        FtnnLog.v("check update context, params: " + params + ", result: " + jsonResult);
        // A null reply is reported as code 17 with the network-error message rather than parsed.
        if (null == jsonResult) {
            this.postResult(new CheckApkResult(17, "m4399_ope_update_result_network_error"));
        } else {
            this.postResult(new CheckApkResult(this.storageDir, jsonResult));
        }
    }

    public void startCheck() {
        new CheckThread(this).start();
    }

    public String getApkPath() {
        return this.apkPath;
    }
}
