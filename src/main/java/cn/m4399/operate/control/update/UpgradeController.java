/*
 * Process-wide coordinator for checking, downloading and installing an upgrade. checkUpdate starts
 * UpgradeChecker, and its result sets upgradeInfo, downloader and checked through
 * CheckCallbackImpl. Only after that can downloadUpdate act. The package-private fields are shared
 * state that the listener classes read and write directly, including swapping in the current
 * dialogs. autoCheck runs the whole flow when the game's auto-upgrade setting is on, ending in the
 * upgrade dialog.
 */
package cn.m4399.operate.control.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.control.update.download.DownloadTask;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.ui.dialog.ProgressDialog;
import cn.m4399.operate.ui.dialog.UpgradeDialog;
import cn.m4399.recharge.utils.common.FtnnLog;

public class UpgradeController {
    /**
     * Singleton kept until destroy; the context passed to the first getInstance call is the one
     * used for dialogs and installs.
     */
    private static UpgradeController instance;
    private boolean downloaded;
    private Callbacks.OnDownloadListener downloadListener = new DownloadListener(this);
    private Callbacks.OnCheckFinishedListener checkListener = new CheckFinishedListener(this);
    Context mContext;
    UpgradeChecker checker;
    UpgradeDialog upgradeDialog;
    ProgressDialog downloadDialog;
    DownloadTask downloader;
    RetryPolicy retryPolicy;
    GameUpgradeInfo upgradeInfo;
    boolean checked;

    private UpgradeController(Context context) {
        this.mContext = context;
        this.checked = false;
        this.downloaded = false;
        this.retryPolicy = new RetryPolicy();
    }

    /**
     * Only drops the reference; a later getInstance builds a fresh controller with the new context
     * and reset state.
     */
    public static void destroy() {
        if (null != instance) {
            instance = null;
        }
    }

    public static UpgradeController getInstance(Context context) {
        synchronized (UpgradeController.class) {
            if (null == instance) {
                instance = new UpgradeController(context);
            }
            return instance;
        }
    }

    /**
     * A compulsory upgrade gets no cancel callback and uses showForced, so confirming is the only
     * way on.
     */
    final synchronized void showUpgradeDialog() {
        this.upgradeDialog = new UpgradeDialog(this.mContext);
        this.upgradeDialog.setConfirmCallback(new DialogConfirmListener(this));
        this.upgradeDialog.setUpgradeInfo(this.upgradeInfo);
        if (this.upgradeInfo.isCompel()) {
            this.upgradeDialog.showForced();
        } else {
            this.upgradeDialog.setCancelCallback(new DialogCancelListener(this));
            this.upgradeDialog.showOptional();
        }
    }

    final void startDownload() {
        this.downloadUpdate(this.downloadListener);
    }

    final void cancelDownload() {
        this.downloader.cancel();
    }

    final void cleanupDownload() {
        if (null != this.downloader) {
            this.downloader.cleanup();
        }
    }

    public void checkUpdate(Callbacks.OnCheckFinishedListener listener) {
        CheckCallbackImpl callbackDelegate = new CheckCallbackImpl(this, listener);
        this.checker = new UpgradeChecker(this.mContext, callbackDelegate, new Handler(Looper.getMainLooper()));
        this.checker.startCheck();
    }

    public void downloadUpdate(Callbacks.OnDownloadListener listener) {
        // Requires a finished check that produced a downloader; otherwise it only logs and
        // returns.
        if (!this.checked || this.downloader == null) {
            FtnnLog.i("UpgradeController", "Have you checked if new version available or have local available source?");
            return;
        }
        // A local source skips the network, and the install call is handed the running app's APK
        // path.
        if (this.checked && this.downloader.haveLocalSrc()) {
            this.downloader.install(this.checker.getApkPath());
        } else {
            this.downloader.download(listener);
        }
        // Set whether a download was started or a local install was triggered; installUpdate reads
        // it.
        this.downloaded = true;
    }

    public void autoCheck() {
        boolean autoCheckEnabled = UpgradeChecker.isAutoUpdateEnabled();
        FtnnLog.i("UpgradeController", "Auto check and update APK enabled? : " + autoCheckEnabled);
        if (autoCheckEnabled) {
            this.checkUpdate(this.checkListener);
        }
    }

    /**
     * The first two checks only log. The install runs whenever a downloader exists.
     */
    public void installUpdate() {
        if (!this.checked) {
            FtnnLog.d("UpgradeController", "You have not check apk upgrade information...");
        }
        if ((null == this.downloader || !this.downloader.haveLocalSrc()) && !this.downloaded) {
            FtnnLog.d("UpgradeController", "You have no downloaded source or local source to install...");
        }
        if (null != this.downloader) {
            this.downloader.install(this.checker.getApkPath());
        }
    }
}
