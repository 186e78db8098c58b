package cn.m4399.operate.config;

import org.json.JSONObject;

public interface OnlineConfigCallback {
    public void onConfigLoaded(JSONObject config);
    public void onConfigUnavailable();
}
