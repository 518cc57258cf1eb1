package com.cynelin.tool.gesture.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelin.activity.member.LoginActivity;
import com.cynelin.controller.Constants;
import com.cynelin.hry.R;
import com.cynelin.tool.gesture.GestureLockView;

/**
 * 验证手势密码，正确后自动登录
 */
public class GestureVerifyActivity extends Activity {
	private TextView gestureTip;
	private GestureLockView gestureView;
	private SharedPreferences sharedPreferences;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		sharedPreferences = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		gestureTip = (TextView) findViewById(R.id.gestureTip);
		gestureView = (GestureLockView) findViewById(R.id.gestureView);
		gestureView.setOnGestureListener(new GestureLockView.OnGestureListener() {
			@Override
			public void onGestureFinished(String pattern) {
				gestureView.clear();
				if (pattern.equals(sharedPreferences.getString("gesture", ""))) {
					startActivity(new Intent(GestureVerifyActivity.this, LoginActivity.class));
					finish();
				} else {
					gestureTip.setText("手势密码错误，请重新绘制");
					toast.setText("手势密码错误");
					toast.show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (toast != null) {
			toast.cancel();
		}
		super.onDestroy();
	}
}
