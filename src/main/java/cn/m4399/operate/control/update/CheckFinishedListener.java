/*
 * Default listener used by autoCheck. A needed update opens the upgrade dialog, a no-update result
 * is only logged, and any other result code shows an error dialog.
 */
package cn.m4399.operate.control.update;

import android.app.Activity;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.ui.dialog.ErrorDialog;
import cn.m4399.recharge.utils.common.FtnnLog;

class CheckFinishedListener
implements Callbacks.OnCheckFinishedListener {
    final UpgradeController controller;

    CheckFinishedListener(UpgradeController controller) {
        this.controller = controller;
    }

    @Override
    public void onCheckResponse(UpgradeInfo info) {
        int resultCode = info.getResultCode();
        if (resultCode == UpgradeInfo.APK_CHECK_NEED_UPDATE) {
            this.controller.showUpgradeDialog();
        } else if (resultCode == UpgradeInfo.APK_CHECK_NO_UPDATE) {
            FtnnLog.i("UpgradeController", info.getResultMsg());
        } else if (this.controller.mContext != null && this.controller.mContext instanceof Activity && !((Activity)this.controller.mContext).isFinishing()) {
            new ErrorDialog(this.controller.mContext, resultCode, info.getResultMsg()).show();
        }
    }
}
