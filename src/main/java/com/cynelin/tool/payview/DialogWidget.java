package com.cynelin.tool.payview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cynelin.hry.R;

/**
 * 从底部弹出的对话框，内容由调用者提供
 */
public class DialogWidget {
	private Dialog mDialog;

	public DialogWidget(Activity activity, View contentView) {
		mDialog = new Dialog(activity, R.style.DialogTranslucent);
		mDialog.setContentView(contentView);
		mDialog.setCanceledOnTouchOutside(false);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
