/*
 * Themed dialog inflated from dialog_custom, with one message and two text buttons. setButton
 * gives each button a handler that dismisses first and then runs the optional listener.
 */
package com.meldarel.supeibao.ui.compensate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meldarel.supeibao.R;

/**
 * 确认对话框：一段提示文字，一个确定按钮和一个取消按钮；点击任一按钮都会关闭对话框
 */
public class CustomDialog extends Dialog {

	public interface OnClickListener {
		void onClickListener();
	}

	private TextView tv_message;
	private TextView btn_makeSure;
	private TextView btn_cancel;

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_custom);
		tv_message = (TextView) findViewById(R.id.tv_message);
		btn_makeSure = (TextView) findViewById(R.id.btn_makeSure);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}

	public void setMakeSureButton(String text, OnClickListener listener) {
		setButton(btn_makeSure, text, listener);
	}

	/**
	 * listener may be null: the button then only closes the dialog.
	 */
	public void setCancelButton(String text, OnClickListener listener) {
		setButton(btn_cancel, text, listener);
	}

	private void setButton(TextView button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal comes first, so the dialog is already closed when the listener runs,
				// even if that listener throws.
				dismiss();
				if (listener != null) {
					listener.onClickListener();
				}
			}
		});
	}
}
