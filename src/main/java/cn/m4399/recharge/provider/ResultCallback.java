/*
 * Receives a payment outcome as a success flag, result code, message and parsed data.
 */
package cn.m4399.recharge.provider;

public interface ResultCallback {
    void onResult(boolean succeed, int code, String msg, Object data);
}
