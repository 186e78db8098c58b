/*
 * Called when the user cancels a dialog, such as an upgrade or download dialog.
 */
package cn.m4399.operate.ui.dialog;

public interface CancelCallback {
    void onCancel();
}
