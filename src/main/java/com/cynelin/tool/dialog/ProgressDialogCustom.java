package com.cynelin.tool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cynelin.hry.R;

/**
 * 加载中对话框
 */
public class ProgressDialogCustom extends Dialog {

	private Activity activity;

	public ProgressDialogCustom(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialogCustom createDialog(Context context) {
		ProgressDialogCustom dialog = new ProgressDialogCustom(context, R.style.DialogTranslucent);
		dialog.setContentView(R.layout.dialog_progress);
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.loadingText)).setText(message);
	}

	/**
	 * 返回键关闭对话框时同时关闭该activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (activity != null) {
			activity.finish();
		}
	}
}
