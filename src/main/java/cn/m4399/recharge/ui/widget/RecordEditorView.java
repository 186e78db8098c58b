package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Editor view for record rows. Call
 * {@link #setEditorListener(EditorCallback)} to listen to clicks from user.
 * 
 * 
 */
public class RecordEditorView extends LinearLayout {

	public RecordEditorView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(FtnnRes.RLayout("m4399_rec_sec_record_editor"), this);
	}

	/**
	 * Set callback to listen the event from user.
	 * 
	 * @param listener
	 */
	public void setEditorListener(EditorCallback listener) {
		Button pasteButton = (Button) findViewById(FtnnRes.RId("btn_paste"));
		if (pasteButton != null && listener != null) {
			pasteButton.setOnClickListener(new PasteClickListener(this, listener));
		}

		Button cancelButton = (Button) findViewById(FtnnRes.RId("btn_cancel"));
		if (cancelButton != null && listener != null) {
			cancelButton.setOnClickListener(new CancelClickListener(this, listener));
		}
	}
}
