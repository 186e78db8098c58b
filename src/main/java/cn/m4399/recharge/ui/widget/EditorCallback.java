package cn.m4399.recharge.ui.widget;

/**
 * Callback when user clicks editor view.
 * 
 */
public interface EditorCallback {
	void onPaste();
	void onCancel();
}
