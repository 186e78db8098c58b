/*
 * Turns the server's reply to an update check into a numeric result code, a message and, when a
 * newer build exists, a GameUpgradeInfo. The JSON constructor picks the branch from the reply's
 * "code" string. On "no update" it also clears cached packages in the upgrade directory.
 * toUpgradeInfo then flattens everything into the UpgradeInfo handed to callers.
 */
package cn.m4399.operate.model;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;

import org.json.JSONObject;

/**
 * 游戏更新检查的结果
 *
 */
public class CheckApkResult {
    /**
     * Compared as strings because the reply's code is read with optString, which also renders a
     * numeric JSON code as its text.
     */
    private final String codeNoUpdate = "101";
    private final String codeHasUpdate = "100";
    private final String codeRefused = "87";
    private final String codeFailed = "86";

    private GameUpgradeInfo upgradeInfo;
    private String message;
    private int code;

    /**
     * For results built locally; msgKey is a string resource key resolved through FtnnRes, not the
     * message text itself.
     */
    public CheckApkResult(int code, String msgKey) {
        this.code = code;
        this.message = FtnnRes.RStringStr(msgKey);
    }

    /**
     * A reply with no "code" gives an empty string, matches none of the four constants and falls
     * to the last branch, code 17 with a local error message.
     */
    public CheckApkResult(String upgradeDir, JSONObject resp) {
        String code = resp.optString("code");
        String message = resp.optString("message");
        JSONObject result = resp.optJSONObject("result");

        if (codeNoUpdate.equals(code)) {
            this.code = UpgradeInfo.APK_CHECK_NO_UPDATE;
            this.message = message;
            deleteCachedFiles(upgradeDir);
        } else if (codeHasUpdate.equals(code)) {
            this.code = UpgradeInfo.APK_CHECK_NEED_UPDATE;
            this.message = message;
            // Only this branch sets upgradeInfo; every other branch leaves it null, and
            // toUpgradeInfo relies on that to choose its short form.
            this.upgradeInfo = new GameUpgradeInfo(upgradeDir, result);
        } else if (codeRefused.equals(code)) {
            this.code = 2;
            this.message = message;
        } else if (codeFailed.equals(code)) {
            this.code = 16;
            this.message = message;
            if (result != null && !result.isNull("message")) {
                // Example: message "fail" with result.message "timeout" becomes "fail, timeout".
                this.message += ", " + result.optString("message");
            }
        } else {
            this.code = 17;
            this.message = FtnnRes.RStringStr("m4399_ope_update_result_check_error");
        }
    }

    /**
     * Looks only at regular files directly inside upgradeDir, without recursing, and removes those
     * ending in .patch, .apk or meta, which also covers the ".upgrade_meta" file GameUpgradeInfo
     * reads.
     */
    private void deleteCachedFiles(String upgradeDir) {
        File dir = new File(upgradeDir);
        for (File f : dir.listFiles()) {
            if (!f.isFile())
                continue;
            String filename = f.getPath();
            if (filename.endsWith(".patch") || filename.endsWith(".apk") ||
                    filename.endsWith("meta"))
                f.delete();
        }
    }


    public GameUpgradeInfo getGameUpgradeInfo() {
        return upgradeInfo;
    }

    public UpgradeInfo toUpgradeInfo() {
        if (upgradeInfo == null) {
            return new UpgradeInfo(code, message);
        }
        // The displayed size is the patch size for patch upgrades and the full size otherwise; the
        // full size is still passed separately as its own argument.
        String sizeString = upgradeInfo.isPatch() ? upgradeInfo.getPatchSize() : upgradeInfo.getSize();
        return new UpgradeInfo(code, message,
                upgradeInfo.getUpgradeType(),
                upgradeInfo.getVersion(),
                String.valueOf(upgradeInfo.getVersionCode()),
                upgradeInfo.getUpdateInfo(),
                upgradeInfo.getReleaseDate(),
                sizeString,
                upgradeInfo.getSize(),
                upgradeInfo.isCompel(),
                upgradeInfo.getHaveLocalApk());
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CheckApkResult: [ " + this.code + ", " + this.message + ", " + this.upgradeInfo + "]";
    }
}
