/*
 * Reacts to the user cancelling the download progress dialog: it stops the HTTP download through
 * the controller and halts the progress display. For a compulsory upgrade it then shows the
 * upgrade dialog again.
 */
package cn.m4399.operate.control.update;

import cn.m4399.operate.ui.dialog.CancelCallback;
import cn.m4399.recharge.utils.common.FtnnLog;

class CancelListener
implements CancelCallback {
    final DownloadListener parent;

    CancelListener(DownloadListener parent) {
        this.parent = parent;
    }

    @Override
    public void onCancel() {
        FtnnLog.d("UpgradeController", "cancel request download ");
        this.parent.controller.cancelDownload();
        this.parent.controller.downloadDialog.stopProgress();
        if (this.parent.controller.upgradeInfo.isCompel()) {
            this.parent.controller.upgradeDialog.show();
        }
    }
}
