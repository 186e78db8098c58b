/*
 * Restarts a failed download: it cancels any requests still open, stops the progress display, then
 * begins again through startDownload.
 */
package cn.m4399.operate.control.update;

import cn.m4399.operate.ui.dialog.RetryCallback;

class RetryListener
implements RetryCallback {
    final DownloadListener parent;

    RetryListener(DownloadListener parent) {
        this.parent = parent;
    }

    @Override
    public void onRetry() {
        this.parent.controller.cancelDownload();
        this.parent.controller.downloadDialog.stopProgress();
        this.parent.controller.startDownload();
    }
}
