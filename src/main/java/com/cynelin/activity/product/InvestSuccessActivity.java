/*
 * Shows the confirmation after an investment, displaying the "amount" and "profit" extras with the
 * yuan unit added. The back button returns to the main screen, not to the previous page.
 */
package com.cynelin.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynelin.hry.MainActivity;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;

/**
 * 交易成功的界面
 */
public class InvestSuccessActivity extends Activity{
	public MyApplication application;
	private Intent intent;
	
	private Button backBtn;
	private TextView amount,profit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_success);
		
		initview();
		setViewOnclickListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		application = (MyApplication) getApplicationContext();
		backBtn = (Button) findViewById(R.id.backBtn);
		amount = (TextView) findViewById(R.id.amount);
		profit = (TextView) findViewById(R.id.profit);
		intent = getIntent();
		// Each extra is shown as passed, e.g. "1000" becomes "1000元".
		amount.setText(intent.getStringExtra("amount")+"元");
		profit.setText(intent.getStringExtra("profit")+"元");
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
				//跳到主页
				application.setMainPage(1);
				intent = new Intent(InvestSuccessActivity.this,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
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
