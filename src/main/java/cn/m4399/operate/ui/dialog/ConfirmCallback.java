/*
 * Called when the user confirms an upgrade dialog.
 */
package cn.m4399.operate.ui.dialog;

public interface ConfirmCallback {
    void onConfirm();
}
