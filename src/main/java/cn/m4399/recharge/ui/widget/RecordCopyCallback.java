/*
 * Serves as the editor callback for a long-pressed record row. Paste copies the row's record text
 * to the clipboard, dismisses the given dialog and shows a toast. Cancel only dismisses the
 * dialog.
 */
package cn.m4399.recharge.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.ralledor.redwolf.CommonDialog;

/**
 * Copies the record text to the clipboard.
 * 
 */
class RecordCopyCallback implements EditorCallback {

	final RecordLongClickListener outer;
	final CommonDialog dialog;

	RecordCopyCallback(RecordLongClickListener outer, CommonDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onPaste() {
		ClipboardManager cbm = (ClipboardManager) outer.row.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// When no clipboard service is returned, nothing happens and the dialog stays open.
		if (cbm != null) {
			// From Honeycomb on, the text goes in as labelled ClipData. Older versions use the
			// plain setText call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipData clipData = ClipData.newPlainText(outer.row.getString("m4399_rec_record_editor_paste_label"),
						outer.row.record.getText());
				cbm.setPrimaryClip(clipData);
			} else {
				cbm.setText(outer.row.record.getText());
			}
			dialog.dismiss();
			Toast.makeText(outer.row.getContext(), outer.row.getString("m4399_rec_record_editor_operation_result"),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onCancel() {
		dialog.dismiss();
	}
}
