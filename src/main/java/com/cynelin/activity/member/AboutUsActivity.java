/*
 * Shows the installed app version and closes when the back button is pressed. onCreate inflates
 * the layout, fills the version label, then wires the click listener.
 */
package com.cynelin.activity.member;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;

public class AboutUsActivity extends Activity {

	private Button backBtn;
	private TextView versionText;
	private String myVersion;
	public MyApplication application;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initview();
		setViewOnclickListener();
	}

	private void initview() {
		application = (MyApplication) getApplicationContext();
		backBtn = (Button) findViewById(R.id.backBtn);
		versionText = (TextView) findViewById(R.id.versionText);
		// Read once at creation. The label is "Ver " plus the name, for example "Ver 0" when the
		// lookup fails.
		myVersion = getVersionName();
		versionText.setText("Ver "+myVersion);
	}

	/** 设置所有组件的监听 */
	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		
	}

	private class ViewOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			}
		}
	}

	/** 获取当前本地软件版本*/
	private String getVersionName() {
		// Returned when getPackageInfo throws. The exception is swallowed, so the screen still
		// opens.
		String versionName = "0"; 
		try {
			PackageManager packageManager = getPackageManager();
			// Looks up this app's own package with flags 0, which still fills in versionName.
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		} 
		return versionName;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
