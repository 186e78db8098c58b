/*
 * Periodically decides whether the app is launching, active or in the background, and posts each
 * change with device data. The state string is static, so every instance and the screen receiver
 * share it. setState writes a pending screen event that the next run consumes. The last posted
 * action is copied to Heartbeat.lastAction. Post failures are printed and swallowed, and the state
 * moves on anyway.
 */
package cn.m4399.operate.control.collect;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * App 状态报告
 */
public class StateReporter implements Runnable {

    private Context mContext;
    /**
     * Starts as APP_DID_FINISH_LAUNCHING so the first run posts a launch report.
     */
    private static String state = "APP_DID_FINISH_LAUNCHING";
    private ActivityManager activityManager;
    /**
     * Set on SCREEN_OFF and cleared on SCREEN_UNLOCK. While it is set, resolveState returns
     * resigned without checking processes.
     */
    private boolean screenOff;

    StateReporter(Context context) {
        this.mContext = context;
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    // 更新状态给 Heartbeat 使用
    private void updateState(String state) {
        Heartbeat.lastAction = state;
    }

    // 当 APP 状态发生变化时，上传状态
    private void report(String curState) {
        this.updateState(curState);
        // The log prefix joins old and new state, e.g.
        // "APP_WILL_RESIGN_ACTIVE====>APP_DID_BECOME_ACTIVE".
        post("http://m.api.example/openapi/collect-single.html", curState, state + "====>" + curState);
    }

    /**
     * Posts the action with the device data; a 200 reply is logged after logPrefix. Heartbeat
     * posts the same way.
     */
    static void post(String url, String curState, String logPrefix) {
        // A fresh client is made per call and shut down in finally, so no connection outlives the
        // post.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            // 详细状态
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", curState));
            // 设备数据
            params.add(new BasicNameValuePair("device", SdkEnvironment.getInstance()
                    .buildParamsWithUid()));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // A non-200 reply is dropped without logging.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                FtnnLog.v(logPrefix + ": " + strResult + " at "
                        + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    // 检查应用进程状态
    private String resolveState() {
        if (this.screenOff) {// Screen State First
            return "APP_WILL_RESIGN_ACTIVE";
        }

        // Continue check
        int processImportance = 0;
        List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo processInfo : processes) {
            // Only the process whose name equals the package name is checked.
            if (processInfo.processName.equals(mContext.getPackageName())) {
                processImportance = processInfo.importance;
                break;
            }
        }

        // 前台或者后台状态需要传递数据
        if (processImportance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || processImportance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE || processImportance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return "APP_DID_BECOME_ACTIVE";
        } else if (processImportance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                || processImportance == RunningAppProcessInfo.IMPORTANCE_SERVICE
                || processImportance == RunningAppProcessInfo.IMPORTANCE_EMPTY) {
            return "APP_WILL_RESIGN_ACTIVE";
        }
        return "APP_WILL_RESIGN_ACTIVE";
    }

    // 应用初始化
    private void reportLaunch() {
        report("APP_DID_FINISH_LAUNCHING");
        state = "APP_DID_BECOME_ACTIVE";
    }

    // 应用失去焦点
    private void reportResignActive() {
        report("APP_WILL_RESIGN_ACTIVE");
        state = "APP_WILL_RESIGN_ACTIVE";
    }

    // 应用得到焦点
    private void reportBecomeActive() {
        report("APP_DID_BECOME_ACTIVE");
        state = "APP_DID_BECOME_ACTIVE";
    }

    // 更新状态
    public void setState(String newState) {
        state = newState;
    }

    @Override
    public void run() {
        if (state.equals("APP_DID_FINISH_LAUNCHING")) {
            this.reportLaunch();
        } else if (state.equals("SCREEN_OFF")) {
            this.screenOff = true;
            this.reportResignActive();
        } else if (state.equals("SCREEN_UNLOCK")) {
            this.screenOff = false;
            String nowState = this.resolveState();
            // Example: unlocking while the app is in the foreground posts APP_DID_BECOME_ACTIVE.
            // Unlocking while it is in the background only sets the state, since screen-off
            // already posted resigned.
            if (nowState.equals("APP_DID_BECOME_ACTIVE")) {
                this.reportBecomeActive();
            } else {
                state = "APP_WILL_RESIGN_ACTIVE";
            }
        } else {
            String nowState = this.resolveState();
            // Posts only on change. If the state is APP_DID_BECOME_ACTIVE and the process is now
            // in the background, one resigned post is made, and later runs stay silent until the
            // app returns.
            if (!state.equals(nowState)) {
                this.report(nowState);
                state = nowState;
            }
        }
    }

}
