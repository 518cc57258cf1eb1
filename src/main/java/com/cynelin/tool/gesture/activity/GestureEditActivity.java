package com.cynelin.tool.gesture.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelin.controller.Constants;
import com.cynelin.hry.R;
import com.cynelin.tool.gesture.GestureLockView;

/**
 * 设置手势密码：画两次，一致后保存
 */
public class GestureEditActivity extends Activity {
	private Button backBtn;
	private TextView gestureTip;
	private GestureLockView gestureView;
	private SharedPreferences sharedPreferences;
	private String firstPattern;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		initview();
		setViewOnclickListener();
	}

	private void initview() {
		sharedPreferences = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button) findViewById(R.id.backBtn);
		gestureTip = (TextView) findViewById(R.id.gestureTip);
		gestureView = (GestureLockView) findViewById(R.id.gestureView);
	}

	private void setViewOnclickListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gestureView.setOnGestureListener(new GestureLockView.OnGestureListener() {
			@Override
			public void onGestureFinished(String pattern) {
				gestureView.clear();
				if (pattern.split(",").length < 4) {
					gestureTip.setText("至少连接4个点，请重新绘制");
				} else if (firstPattern == null) {
					firstPattern = pattern;
					gestureTip.setText("请再次绘制手势密码");
				} else if (!firstPattern.equals(pattern)) {
					firstPattern = null;
					gestureTip.setText("与上次绘制不一致，请重新绘制");
				} else {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("gesture", pattern);
					editor.putString("gesturestate", "1");
					editor.commit();
					toast.setText("手势密码设置成功");
					toast.show();
					finish();
				}
			}
		});
	}
}
