/*
 * Closes the upgrade dialog when the user declines; showUpgradeDialog attaches it only for
 * optional upgrades.
 */
package cn.m4399.operate.control.update;

import cn.m4399.operate.ui.dialog.CancelCallback;

class DialogCancelListener
implements CancelCallback {
    final UpgradeController controller;

    DialogCancelListener(UpgradeController controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel() {
        this.controller.upgradeDialog.dismiss();
    }
}
