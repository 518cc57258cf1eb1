/*
 * Shows a dialog with two buttons from the dialog_bankoperate layout and passes every click on
 * either one to the listener given at construction, so the caller tells the buttons apart by the
 * clicked view's id.
 */
package com.cynelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynelin.hry.R;

public class BankOperateDialog extends Dialog implements View.OnClickListener{

	/* 引用Context以获取Activity信息 */
	private Context context;

	/**
	 * Only the themed constructor sets this; with the one-argument constructor it stays null and
	 * clicks do nothing.
	 */
	private LeaveMyDialogListener listener;
	
	private Button useBtn,delBtn;

	/**
	 * 定义回调事件，用于dialog的点击事件
	 * 
	 */
	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

	public BankOperateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BankOperateDialog(Context context, int theme,
			LeaveMyDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 载入Activity的content界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bankoperate);
		
		// The buttons exist only after setContentView, so these lookups must come after it.
		useBtn=(Button) findViewById(R.id.useBtn);
		delBtn=(Button) findViewById(R.id.delBtn);
		
		useBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		if (listener != null) listener.onClick(v);
	}

}
