/*
 * One-method callback interface; onRetry takes no arguments and returns nothing.
 */
package cn.m4399.operate.ui.dialog;

public interface RetryCallback {
    void onRetry();
}
