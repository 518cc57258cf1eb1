package com.cynelin.activity.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.cynelin.hry.R;
import com.cynelin.tool.changesysbar.ChangeBarColor;

/**
 * 启动画面，显示片刻后自行关闭
 */
public class WelcomeRealActivity extends Activity {
	private Handler mHandler = new Handler();
	private Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ChangeBarColor.changeColor(getWindow(), WelcomeRealActivity.this);
		mHandler.postDelayed(closeRunnable, 2000);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(closeRunnable);
		super.onDestroy();
	}
}
