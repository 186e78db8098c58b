/*
 * When the user accepts the upgrade, closes the dialog and starts the download, or a local
 * install, through the controller.
 */
package cn.m4399.operate.control.update;

import cn.m4399.operate.ui.dialog.ConfirmCallback;

class DialogConfirmListener
implements ConfirmCallback {
    final UpgradeController controller;

    DialogConfirmListener(UpgradeController controller) {
        this.controller = controller;
    }

    @Override
    public void onConfirm() {
        this.controller.upgradeDialog.dismiss();
        this.controller.startDownload();
    }
}
