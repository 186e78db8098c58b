/*
 * On a long press of a record row, opens a cancelable dialog holding a new RecordEditorView whose
 * buttons report to a RecordCopyCallback.
 */
package cn.m4399.recharge.ui.widget;

import android.view.View;

import cn.m4399.recharge.utils.common.FtnnRes;

import com.ralledor.redwolf.CommonDialog;
import com.ralledor.redwolf.DialogBuilder;

/**
 * {@code OnLongClickListener} for display of paid records.
 * 
 */
class RecordLongClickListener implements View.OnLongClickListener {

	final OrderRecordRow row;

	RecordLongClickListener(OrderRecordRow row) {
		this.row = row;
	}

	@Override
	public boolean onLongClick(View v) {
		// show alert dialog
		RecordEditorView editorView = new RecordEditorView(row.getContext());

		final CommonDialog dg = new DialogBuilder(row.getContext()).setTheme(FtnnRes.RStyle("m4399WhiteDialogStyle"))
				.setView(editorView).setCancelable(true).create();

		// This must come after create(), because the callback needs the dialog it will dismiss.
		editorView.setEditorListener(new RecordCopyCallback(this, dg));

		dg.show();
		// Returning false leaves the long click unconsumed, so the view's other long-press
		// handling still runs.
		return false;
	}
}
