/*
 * Turns the checker's raw result into controller state and then notifies the caller's listener.
 * When an update is needed, it stores the upgrade info and builds the matching DownloadTask, so
 * downloadUpdate can proceed. In every case it marks the controller as checked before passing an
 * UpgradeInfo on.
 */
package cn.m4399.operate.control.update;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.control.update.download.DownloadTask;
import cn.m4399.operate.model.CheckApkResult;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.recharge.utils.common.FtnnLog;

class CheckCallbackImpl
implements CheckCallback {
    final Callbacks.OnCheckFinishedListener listener;
    final UpgradeController controller;

    CheckCallbackImpl(UpgradeController controller, Callbacks.OnCheckFinishedListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onCheckFinished(CheckApkResult result) {
        FtnnLog.d("UpgradeController", "Check update context finished, " + result);
        if (result.getCode() == UpgradeInfo.APK_CHECK_NEED_UPDATE) {
            this.controller.upgradeInfo = result.getGameUpgradeInfo();
            this.controller.downloader = DownloadTask.create(this.controller.mContext, this.controller.upgradeInfo);
        }
        this.controller.checked = true;
        this.listener.onCheckResponse(result.toUpgradeInfo());
    }
}
