/*
 * Lets a signed-in user set a new six-character pay password after confirming a code sent by SMS
 * to the mobile number passed in the launching Intent. onCreate builds the views, creates the
 * reply handler and wires the buttons, so the handler exists before any request can run. Both
 * requests run on a PostThread, which hands the raw reply to mHandler on the UI thread. The
 * "method" field in a successful reply tells an SMS reply apart from a password-change reply.
 * TimeCount locks the send-code button while its countdown runs.
 */
package com.cynelin.activity.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.controller.Constants;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

public class PayPasswordChangeActivity extends Activity {
	private Button backBtn,sendCode,confirmBtn;
	private Toast 	toast;
	public MyApplication application;
	private ProgressDialogCustom progressDialog;
	private Handler                mHandler;
	private PostThread             mRunable;
	private EditText code,password1,password2;
	private SharedPreferences	sharedPreferences;
	/**
	 * Countdown that keeps sendCode unclickable and shows the seconds left; it is created in
	 * initview, so initview must run before any start().
	 */
	private TimeCount time;
	/**
	 * Number the code is sent to and the number submitted with the password change; if the Intent
	 * has no "mobile" extra, null is put into both requests.
	 */
	private String strMobile;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypasswordchange);
		initview();
		handle();
		setViewOnclickListener();
		// Starts the lockout as soon as the screen opens, so sendCode stays disabled until the
		// first countdown ends.
		time.start();
	}

	private void initview() {
		sharedPreferences = getSharedPreferences(Constants.MEMORY,Context.MODE_PRIVATE);
		application = (MyApplication) getApplicationContext();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		// Ticks once a second (1000 ms) for Constants.TIMEOUT milliseconds in total.
		time = new TimeCount(Constants.TIMEOUT, 1000);
		backBtn		  = (Button) 	findViewById(R.id.backBtn);
		sendCode	  = (Button) 	findViewById(R.id.sendCode);
		code  		= (EditText)  findViewById(R.id.code);
		password1   = (EditText)  findViewById(R.id.password1);
		password2   = (EditText)  findViewById(R.id.password2);
		confirmBtn	  = (Button) 	findViewById(R.id.confirmBtn);
		intent = getIntent();
		strMobile = intent.getStringExtra("mobile");
	}

	private void setViewOnclickListener() {
		ViewOnClickListener  viewOnClickListener = new ViewOnClickListener();
		backBtn.		setOnClickListener(viewOnClickListener);
		confirmBtn.		setOnClickListener(viewOnClickListener);
		sendCode.		setOnClickListener(viewOnClickListener);
	}

	/***************************************************  handle  ***************************************************/
	@SuppressWarnings("deprecation")
	void handle() {
		// A Handler made with no Looper argument binds to the thread that creates it, here the
		// main thread in onCreate, so handleMessage may update views and toasts directly.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after finish() are dropped so they don't touch a closing
				// screen.
				if (isFinishing()) return;
				String jsonString =(String)msg.obj;
				JSONObject jsonObject = null;
				// "FailConnect" is the fixed text for a request that never reached the server; any
				// other text is treated as JSON.
				if(jsonString.equals("FailConnect")){
					toast.setText("服务器连接失败");
					toast.show();
				}else{
					try{
						// A parse failure is swallowed and leaves jsonObject null, which falls
						// through to the log in the else branch below.
						jsonObject = JSON.parseObject(jsonString);
					}catch(Exception e){
					}
					if(jsonObject != null){
						String status = jsonObject.getString("status");
						if("1".equals(status)){
							JSONObject map = JSON.parseObject(jsonObject.getString("object"));
							if(map != null){
								// A successful SMS reply changes nothing on screen; the user types
								// the received code into the code field.
								if("sendMobileMsg".equals(map.getString("method"))){
									// 验证码只发到手机，由用户填写
								}else if("payPasswordChange".equals(map.getString("method"))){
									// A successful change closes the screen, and the server's
									// message is still toasted below because the toast uses the
									// application context.
									finish();
								}
							}else{
								Log.e("PayPasswordChangeActivity", "map出错");
							}
						}else{
							Log.e("PayPasswordChangeActivity", "status出错");
						}
						// Runs for every parsed reply, success or failure, so the server's
						// "message" is the user's only feedback.
						toast.setText(jsonObject.getString("message"));
						toast.show();
					}else{
						Log.e("PayPasswordChangeActivity", "返回类型出错");
					}
				}
				// Runs for every reply, including SMS replies that never opened a dialog; the null
				// check in stopProgressDialog makes that harmless.
				stopProgressDialog();
			}
		};
	}
	/***************************************************  thread  ***************************************************/
	void thread() {
		if (IsNetWork.isNetworkAvailable(this)) {
			startProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId",application.getUserId_2());
			params.put("mobile",strMobile);
			params.put("payPassword",password1.getText().toString());
			params.put("code",code.getText().toString());
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.PayPasswordChange.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}
	
	/**
	 * Sends the code request without a progress dialog and overwrites mRunable, so onDestroy still
	 * sees a non-null runnable.
	 */
	void threadsmg() {
		if (IsNetWork.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile",strMobile);
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.SendMobileMsg.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}
	/***************************************************  listener  ***************************************************/
	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backBtn:
					finish();
					break;
				case R.id.confirmBtn:
					// Checks run in order and only the first failure is shown. Example: code
					// "4821", password1 "12345", password2 "12345" passes the empty checks, then
					// stops at the length check because 5 != 6. The match check runs only once the
					// length is right.
					if(code.getText().toString().equals("")){
						toast.setText("请输入验证码");
						toast.show();
					}else if(password1.getText().toString().equals("")){
						toast.setText("请输入密码");
						toast.show();
					}else if(password2.getText().toString().equals("")){
						toast.setText("请输入确认密码");
						toast.show();
					}else if(password1.getText().toString().length() != 6){
						toast.setText("密码为6位纯数字");
						toast.show();
					}else if(!password2.getText().toString().equals(password1.getText().toString())){
						toast.setText("两次密码不一致");
						toast.show();
					}else{
						thread();
					}
					break;
				case R.id.sendCode:
					threadsmg();
					// The countdown starts right after the request is dispatched and locks the
					// button until onFinish re-enables it.
					time.start();
					break;
				default:
					break;
			}
		}
	}
	/*************************************************  ProgressDialog  *************************************************/
	private void startProgressDialog() {
		// An existing dialog is reused; stopProgressDialog clears the field, so the next call
		// builds a fresh one.
		if (progressDialog == null) {
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		if(mRunable != null){
			// Drops replies still queued for the handler so none is handled after destruction.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(time != null){
			// Cancelling stops onTick/onFinish from changing sendCode after the activity is gone.
			time.cancel();
		}
		if(toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCode.setText("发送验证码");
			sendCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCode.setClickable(false);
			// Whole seconds, truncated: 59400 ms left gives 59400 / 1000 = 59.
			sendCode.setText(millisUntilFinished / 1000 + "秒后重试");
		}
	}
}
