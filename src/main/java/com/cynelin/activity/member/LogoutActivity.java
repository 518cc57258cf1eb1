package com.cynelin.activity.member;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynelin.controller.Constants;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;

/**
 * 退出登录
 */
public class LogoutActivity extends Activity {

	private Button confirmBtn, cancelBtn;
	public MyApplication application;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);
		initview();
		setViewOnclickListener();
	}

	private void initview() {
		application = (MyApplication) getApplicationContext();
		sharedPreferences = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
	}

	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		confirmBtn.setOnClickListener(viewOnClickListener);
		cancelBtn.setOnClickListener(viewOnClickListener);
	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirmBtn:
				application.clear();
				// 去掉手势和保存的密码，下次启动不再自动登录
				sharedPreferences.edit().remove("gesturestate").remove("password").commit();
				finish();
				break;
			case R.id.cancelBtn:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
