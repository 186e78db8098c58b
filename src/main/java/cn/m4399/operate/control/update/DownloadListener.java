/*
 * Drives the download UI from download events. It creates the progress dialog when the transfer
 * starts, feeds it byte counts, and installs on success. On failure it offers a retry until the
 * controller's RetryPolicy refuses. It writes the controller's downloadDialog field, which
 * CancelListener and RetryListener later read.
 */
package cn.m4399.operate.control.update;

import android.widget.Toast;

import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.ui.dialog.ProgressDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

class DownloadListener
implements Callbacks.OnDownloadListener {
    final UpgradeController controller;

    DownloadListener(UpgradeController controller) {
        this.controller = controller;
    }

    @Override
    public void onDownloadFail(int code, String msg) {
        Toast.makeText(this.controller.mContext, msg, Toast.LENGTH_SHORT).show();
        // With no retries left, the whole upgrade UI is torn down. cleanupDownload then removes
        // the meta file, plus the downloaded files for a patch.
        if (!this.controller.retryPolicy.canRetry()) {
            Toast.makeText(this.controller.mContext, FtnnRes.RStringStr("m4399_ope_retry_too_many_times"), Toast.LENGTH_SHORT).show();
            this.controller.downloadDialog.dismiss();
            this.controller.upgradeDialog.dismiss();
            this.controller.cleanupDownload();
            return;
        }
        // The count is raised before the retry prompt is shown, so each prompt uses up one
        // attempt.
        this.controller.retryPolicy.increaseRetryCount();
        this.controller.downloadDialog.showRetry(new RetryListener(this));
    }

    @Override
    public void onDownloadStart() {
        this.controller.downloadDialog = new ProgressDialog(this.controller.mContext);
        this.controller.downloadDialog.setCancelCallback(new CancelListener(this));
        this.controller.downloadDialog.setUpgradeInfo(this.controller.upgradeInfo);
        if (this.controller.upgradeInfo.isCompel()) {
            this.controller.downloadDialog.setCancelable(false);
        }
        this.controller.downloadDialog.show();
        this.controller.downloadDialog.startProgress();
    }

    @Override
    public void onDownloadProgress(long current, long total) {
        this.controller.downloadDialog.updateProgress(current);
    }

    @Override
    public void onDownloadSuccess() {
        if (this.controller.downloadDialog != null && this.controller.downloadDialog.isShowing()) {
            this.controller.downloadDialog.stopProgress();
        }
        // The running app's own APK path is passed, which a patch install needs as its source.
        this.controller.downloader.install(this.controller.checker.getApkPath());
    }
}
