package cn.m4399.recharge.provider;

public interface PayCallback {

    /**
     * Reports one outcome. SingleMarkRequest always passes null for type.
     */
    void onResult(boolean isSuccessful, int code, String message, Object type);
}
