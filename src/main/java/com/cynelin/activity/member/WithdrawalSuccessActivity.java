/*
 * Shows the confirmation after a withdrawal: the "amount" extra is displayed with the yuan unit
 * added, and the back button just closes the screen.
 */
package com.cynelin.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynelin.hry.R;

/**
 * 金额提现成功的界面
 */
public class WithdrawalSuccessActivity extends Activity{
	private Intent intent;
	
	private Button backBtn;
	private TextView amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_success);
		
		initview();
		setViewOnclickListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		backBtn = (Button) findViewById(R.id.backBtn);
		amount = (TextView) findViewById(R.id.amount);
		intent = getIntent();
		// The amount is the raw text typed on the withdrawal screen, e.g. "100" becomes "100元".
		amount.setText(intent.getStringExtra("amount")+"元");
	}
	
	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
