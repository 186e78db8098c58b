/*
 * Groups the listener interfaces that report download start, progress, success or failure, a
 * finished update check as an UpgradeInfo, and a raw JSON response.
 */
package cn.m4399.operate.model.callback;

import cn.m4399.operate.UpgradeInfo;

import org.json.JSONObject;

public class Callbacks {
    public interface OnDownloadListener {

        void onDownloadProgress(long current, long total);

        void onDownloadSuccess();

        void onDownloadFail(int code, String msg);

        void onDownloadStart();
    }

    public interface OnCheckFinishedListener {
        void onCheckResponse(UpgradeInfo upgradeInfo);
    }

    public interface OnResponseListener {
        void onResponse(JSONObject resp);
    }
}
