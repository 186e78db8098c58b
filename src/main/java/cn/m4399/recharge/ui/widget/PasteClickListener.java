/*
 * Forwards a click on the view it is attached to straight to the callback's onPaste, whichever
 * view was clicked.
 */
package cn.m4399.recharge.ui.widget;

import android.view.View;

class PasteClickListener implements View.OnClickListener {

	final RecordEditorView editor;
	final EditorCallback callback;

	PasteClickListener(RecordEditorView editor, EditorCallback callback) {
		this.editor = editor;

		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		this.callback.onPaste();
	}
}
