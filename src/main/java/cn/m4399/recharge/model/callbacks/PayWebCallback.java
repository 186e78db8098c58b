package cn.m4399.recharge.model.callbacks;

/**
 * Events of a pay web page.
 */
public interface PayWebCallback {

    void onResult(int code, String msg);

    void onUrlReached(String url);

    void cancel();
}
