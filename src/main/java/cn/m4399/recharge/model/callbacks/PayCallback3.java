package cn.m4399.recharge.model.callbacks;

/**
 * Events of a pay web page.
 */
public interface PayCallback3 {

    void onResult(int code, String msg);

    void onUrlReached(String url);

    void cancel();
}
