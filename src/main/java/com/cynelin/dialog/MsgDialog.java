package com.cynelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynelin.hry.R;

/**
 * 提示框：一条消息和确定按钮
 */
public class MsgDialog extends Dialog {

	private TextView msg;

	public MsgDialog(Context context) {
		super(context, R.style.DialogTranslucent);
		setContentView(R.layout.dialog_msg);
		msg = (TextView) findViewById(R.id.msg);
		Button okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setMsg(String text) {
		msg.setText(text);
	}
}
