/*
 * Posts device, game and phone details to the remote config service and turns the reply into
 * settings. A reply with code "100" and a "result" object is saved to preferences, its client id,
 * key, forum id and auto-update flag are pushed into the shared SdkEnvironment, and the result
 * goes to the callback. Any failure or other reply falls back to the saved copy. The callback
 * field keeps whichever non-null callback load() last received; until then a no-op callback
 * swallows results.
 */
package cn.m4399.operate.config;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the online SDK config, falling back to the cached copy on failure.
 */
public class OnlineConfigLoader {
    public interface OnlineConfigCallback {
        public void onConfigLoaded(JSONObject config);
        public void onConfigUnavailable();
    }

    private OnlineConfigCallback callback = new OnlineConfigCallback() {
        @Override
        public void onConfigLoaded(JSONObject config) {
        }

        @Override
        public void onConfigUnavailable() {
        }
    };
    private SdkEnvironment environment;
    private String telNum, imsi;
    private PropertyUtils properties;

    /**
     * Constructor.
     */
    public OnlineConfigLoader(Context context) {
        this.environment = SdkEnvironment.getInstance();
        telNum = SystemUtils.getTelNum(context);
        imsi = SystemUtils.getImsi(context);
        properties =
                new PropertyUtils(context, "ope_sdk", "online_config");
    }

    /**
     * Returns null both when nothing has been saved yet and when the saved text is not valid JSON,
     * so callers treat the two alike.
     */
    private JSONObject readCachedConfig() {
        JSONObject json = null;
        String config = properties.getProperty("online_config", null);
        if (config != null) {
            try {
                json = new JSONObject(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * With preload true the saved copy is never read and the callback only hears
     * onConfigUnavailable; otherwise a saved copy is delivered as if it came from the network, but
     * without the environment updates that onConfigReceived makes.
     */
    final void fallbackToCache(boolean preload) {
        if (!preload) {
            try {
                JSONObject resultJson = readCachedConfig();
                if (resultJson != null) {
                    callback.onConfigLoaded(resultJson);
                } else {
                    callback.onConfigUnavailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            callback.onConfigUnavailable();
        }
    }

    final void onConfigReceived(JSONObject jsonResponse) {
        // Try to get result part
        JSONObject resultJson = jsonResponse.optJSONObject("result");
        // Read and save config to preference.
        if (resultJson != null) {
            saveConfig(resultJson);
        }
        // load() only calls this after confirming "result" is an object, so resultJson is non-null
        // here; an empty client id or key leaves the environment's previous value.
        String clientId = resultJson.optString("client_id", "");
        if (!StringUtils.isEmpty(clientId)) {
            environment.setClientId(clientId);
        }
        String gameKey = resultJson.optString("key", "");
        if (!StringUtils.isEmpty(gameKey)) {
            environment.setGameKey(gameKey);
        }
        // A missing forums_id is stored as -1 rather than skipped, unlike the two strings above.
        int forumsId = resultJson.optInt("forums_id", -1);
        environment.getGameInfo().setForumsId(forumsId);
        // Only a value reading "1" enables multi-channel mode, which makes
        // SingleOperateCenter.doCheck refuse manual update checks; "0", a missing key or anything
        // else turns it off.
        boolean multiChannel = "1".equals(resultJson.optString("is_autoupdate"));
        environment.getGameInfo().setMultiChannel(multiChannel);

        FtnnLog.v("After net config loaded: " + environment);

        callback.onConfigLoaded(resultJson);
    }

    /**
     * Save connected result info to sharedPreference.
     *
     * @param j Result information.
     */
    private void saveConfig(JSONObject j) {
        properties.setProperty("online_config", j.toString());
    }

    /**
     * A null callback keeps the one set earlier. The request is asynchronous, so this returns at
     * once and results arrive in the handler methods below.
     */
    public void load(final boolean preload, OnlineConfigCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("device", environment.buildParamsWithUid());
        requestParams.put("phone", telNum);
        requestParams.put("imsi", imsi);

        FtnnLog.v("init sdk config params: [ preload: " + preload
                + ", params: " + requestParams + "]");
        httpClient.post("https://m.operate-api.example/openapi/game-config.html", requestParams, new JsonHttpResponseHandler() {
            // Both failure overloads are overridden because the library picks one by whether the
            // error body parsed as JSON; each ends in the same cache fallback.
            @Override
            public void onFailure(int status, Header[] headers, String res, Throwable throwable) {
                super.onFailure(status, headers, res, throwable);
                FtnnLog.v("onFailure: [ statusCode=" + status + ", responseString=" + res + "]");
                fallbackToCache(preload);
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(status, headers, throwable, errorResponse);
                FtnnLog.v("onFailure: [ statusCode=" + status + ", errorResponse=" + errorResponse
                        + "]");
                fallbackToCache(preload);
            }

            @Override
            public void onSuccess(int status, Header[] headers, JSONObject jsonResponse) {
                super.onSuccess(status, headers, jsonResponse);
                FtnnLog.v("onSuccess: [ statusCode=" + status + ", response=" + jsonResponse + "]");

                // The code is compared as a string, so a missing code (read as "") or any value
                // other than "100" is treated like a network failure.
                if (jsonResponse == null
                        || !jsonResponse.optString("code")
                        .equals("100")
                        || jsonResponse.optJSONObject("result") == null) {
                    fallbackToCache(preload);
                    return;
                }

                onConfigReceived(jsonResponse);
            }
        });
    }
}
