/*
 * Fetches the pay configuration from the server, stores it in a property file, and falls back to
 * the stored copy when the request fails. preload must run first: it creates configStore and
 * installs the listener the other methods use, then posts the request, with a loading dialog shown
 * from onStart until onFinish. A reply with a body goes to saveRemoteConfig, which caches the
 * text, parses it into config, starts loading each entry's icon image and reports to the listener;
 * failures and null bodies go to applyLocalConfig. State lives in the one instance that
 * getInstance returns.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import com.ralledor.redwolf.LoadingDialog;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeConfig {

    private static RechargeConfig instance;
    LoadingDialog loadingDialog;
    /**
     * The default listener ignores both calls; a null listener passed to preload keeps this one,
     * or whichever an earlier preload installed.
     */
    private RechargeConfigListener listener = new RechargeConfigListener() {
        @Override
        public void onConfigLoaded(JSONObject config) {}

        @Override
        public void onError(int errCode, String message) {}
    };
    private PropertyUtils configStore;
    private boolean configLoaded = false;
    private JSONObject config;
    /**
     * When true, the stored copy is never used and applyLocalConfig reports error 3008 instead.
     */
    private boolean preloadOnly;

    private RechargeConfig() {
    }

    public static RechargeConfig getInstance() {
        if (instance == null) {
            instance = new RechargeConfig();
        }

        return instance;
    }

    /**
     * Each config entry is expected to be an object with ico_url; images are loaded with the
     * shared options and no listener, so the results only fill the caches those options enable.
     */
    private void loadIcons() {
        ImageLoader imageLoader = AppEnv.getImageLoader();
        DisplayImageOptions options = AppEnv.getImageOptions();

        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String imgUrl = config.optJSONObject(key).optString("ico_url");
            imageLoader.loadImage(imgUrl, options, null);
        }
    }

    /**
     * With preloadOnly false, a stored config goes to onConfigLoaded, and no stored copy or
     * unparsable text gives onError 3008. The stored copy is not assigned to the config field, so
     * getConfig keeps its earlier value. An exception thrown by the listener is caught and printed
     * here.
     */
    final void applyLocalConfig() {
        if (!preloadOnly) {
            JSONObject config;
            try {
                config = readLocalConfig();
                if (config != null) {
                    listener.onConfigLoaded(config);
                    return;
                }
                listener.onError(3008, FtnnRes
                        .RStringStr("m4399_rec_result_access_rec_config_error"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            listener.onError(3008, FtnnRes
                    .RStringStr("m4399_rec_result_access_rec_config_error"));
    }

    /**
     * Returns null when nothing is stored under pay_config_content or the stored text is not valid
     * JSON.
     */
    private JSONObject readLocalConfig() {
        String str = configStore.getProperty("pay_config_content", null);
        FtnnLog.v("read local rec config: " + str);
        if (str != null) {
            try {
                return new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void saveProperty(String key, String value) {
        configStore.setProperty(key, value);
    }

    /**
     * The raw pay_config text is saved before parsing, and it is this copy that applyLocalConfig
     * reads later. Empty version or pay_config fields leave the previously stored values
     * untouched. If parsing fails, config keeps its earlier value, and that value goes to
     * the listener, and to loadIcons when it is not null.
     */
    final void saveRemoteConfig(JSONObject response) {
        String version = response.optString("version");
        if (!StringUtils.isEmpty(version))
            saveProperty("pay_config_version", version);
        String payConfig = response.optString("pay_config");
        if (!StringUtils.isEmpty(payConfig)) {
            saveProperty("pay_config_content", payConfig);
            try {
                config = new JSONObject(payConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The listener is called even when config is still null, as on a first reply whose
        // pay_config is empty.
        if (config != null)
            loadIcons();
        configLoaded = true;

        listener.onConfigLoaded(config);
    }

    public void preload(final Context context, boolean preloadOnly, RechargeConfigListener listener) {
        this.preloadOnly = preloadOnly;
        // The store is opened through the context AppEnv holds, not the context argument, so
        // AppEnv.init must have run; the argument is used only for the dialog.
        configStore = new PropertyUtils(AppEnv.getAppContext(),
                "rec_sdk", "pay_config");

        if (listener != null)
            this.listener = listener;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The only request parameter is the game union from RechargeSettings.
        params.put("game_union", RechargeSettings.getSettings().getGameUnion());
        FtnnLog.v("preload: i" + preloadOnly + ", load rec config params: "
                + params);
        client.post("https://m.example/pay/sdk_pay_notify.php?ac=paycon",
                params, new JsonHttpResponseHandler() {
                    // Each of the two failure overloads falls back to the stored copy through
                    // applyLocalConfig.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        FtnnLog.v("load rec config, onFailure: [ statusCode="
                                + statusCode + ", responseString="
                                + responseString + "]");
                        applyLocalConfig();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        FtnnLog.v("load rec config, onFailure: [ statusCode="
                                + statusCode + ", errorResponse="
                                + errorResponse + "]");
                        applyLocalConfig();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog needs the context passed to preload; onFinish dismisses it
                        // and clears the field after both success and failure.
                        loadingDialog = LoadingDialog.show(context, FtnnRes
                                .RStringStr("m4399_rec_on_fetching_config"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        FtnnLog.v("load rec config, onSuccess: [ statusCode="
                                + statusCode + ", response=" + response + "]");

                        // A null body is handled like a failure and read from the stored copy.
                        if (response != null) {
                            saveRemoteConfig(response);
                        } else {
                            applyLocalConfig();
                        }
                    }
                });
    }

    public JSONObject getConfig() {
        return config;
    }

    /**
     * Replaces the in-memory config only; the stored copy is left as it is.
     */
    public void setConfig(JSONObject config) {
        this.config = config;
    }
}
