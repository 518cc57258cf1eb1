/*
 * Lets the user set a new password for the mobile number passed in the "mobile" intent extra,
 * using a verification code. Two requests share one handler: threadsmg asks for a code, and thread
 * sends userId, mobile, the new password and the code. The handler tells the replies apart by the
 * "method" field inside the nested "object" and finishes only after a passwordChange reply. A
 * TimeCount countdown keeps the send-code button locked. onCreate starts that countdown, so the
 * button is locked for the first Constants.TIMEOUT milliseconds.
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

/**
 * 修改密码
 */
public class PasswordChangeActivity  extends Activity {

	//控件
	private Button backBtn;
	private EditText password1,password2,code;
	private Button confirmBtn,sendCode;
	
	public MyApplication application;
	private Handler mHandler;
	private PostThread mRunable;
	private SharedPreferences sharedPreferences;
	/**
	 * Created in initview, which must therefore run before onCreate calls time.start().
	 */
	private TimeCount time;
	private ProgressDialogCustom progressDialog;
	private Toast toast;
	private Intent intent;
	private String strMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordchange);
		initview();
		handle();
		setViewOnclickListener();
		time.start();
	}
	
	private void initview()
	{
		sharedPreferences = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
		application = (MyApplication) getApplicationContext();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		time = new TimeCount(Constants.TIMEOUT,1000);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		sendCode = (Button) findViewById(R.id.sendCode);
		code = (EditText) findViewById(R.id.code);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		
		intent = getIntent();
		// Read once; if the extra is absent, null is put into both request maps.
		strMobile = intent.getStringExtra("mobile");
	}
	
	private void setViewOnclickListener()
	{
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		confirmBtn.setOnClickListener(viewOnClickListener);
		sendCode.setOnClickListener(viewOnClickListener);
	}
	
	void handle() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies for a finishing screen are ignored, as in the login screen.
				if (isFinishing()) return;
				
				JSONObject object = null;
				String res = (String) msg.obj;
				if(res.equals("FailConnect")){//链接服务器失败
					toast.setText("服务器连接失败");
					toast.show();
				}else{
					try {
						object = JSON.parseObject(res);
					} catch (Exception e) {
					}
					if(object != null) {
						String status = object.getString("status");
						if ("1".equals(status)) {
							// The nested "object" string is parsed again to read the "method" that
							// names which request this reply answers.
							JSONObject map = JSON.parseObject(object.getString("object"));
							if(map != null){
								// A sendMobileMsg reply only triggers the toast below; the code is
								// never filled in here.
								if("sendMobileMsg".equals(map.getString("method"))){
									// 验证码只发到手机，由用户填写
								}else if("passwordChange".equals(map.getString("method"))){
									finish();
								}
							}else{
								Log.e("passwordChangeActivity","map出错");
							}
						}else {
							Log.e("passwordChangeActivity","status出错");
						}
						// Shown for every parsed reply, whether it succeeded or failed.
						toast.setText(object.getString("message"));
						toast.show();
					}else {
						Log.e("passwordChangeActivity","返回类型出错");
					}
				}
				// Both requests share this handler, so whichever reply arrives first closes any
				// open dialog; threadsmg never opens one.
				stopProgressDialog();
			}
		};
	}

	void thread() {
		if(IsNetWork.isNetworkAvailable(this)){
			startProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			// The user id comes from getUserId_2 on MyApplication.
			params.put("userId", application.getUserId_2());
			params.put("mobile", strMobile);
			params.put("password", password1.getText().toString());
			params.put("code", code.getText().toString());
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.PasswordChange.url;
			new Thread(mRunable).start();
		}else{
			toast.setText("无网络连接");
			toast.show();
		}
	}
	
	/**
	 * Unlike thread(), this request shows no progress dialog, and it replaces mRunable.
	 */
	void threadsmg() {
		if(IsNetWork.isNetworkAvailable(this)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", strMobile);
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.SendMobileMsg.url;
			new Thread(mRunable).start();
		}else{
			toast.setText("无网络连接");
			toast.show();
		}
	}
	
	/*验证码计时器*/  
	class TimeCount extends CountDownTimer {  
	    /**
	     * The two arguments are the total duration and the tick interval, both in milliseconds.
	     */
	    public TimeCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
	    }  
	    @Override  
	    public void onFinish() {//计时完毕时触发  
	    	sendCode.setText("发送验证码");  
	    	// Re-enables the button once the countdown ends so a new code can be requested.
	    	sendCode.setClickable(true);
	    }  
	    @Override  
	    public void onTick(long millisUntilFinished){//计时过程显示  
	    	// Reapplied on every tick so the button stays locked for the whole countdown.
	    	sendCode.setClickable(false);
	    	// Integer division rounds down; for example, 59400 ms left shows 59 followed by the
	    	// retry text.
	    	sendCode.setText(millisUntilFinished /1000+"秒后重试");  
	    } 
	}
	
	private class ViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;	
			case R.id.confirmBtn:
				// The checks run in order and only the first failure is toasted; a request is sent
				// only when all of them pass.
				if(code.getText().toString().equals("")){
					toast.setText("请输入验证码");
					toast.show();
				}else if(password1.getText().toString().equals("")){
					toast.setText("请输入密码");
					toast.show();
				}else if(password2.getText().toString().equals("")){
					toast.setText("请输入确认密码");
					toast.show();
				}else if(password1.getText().toString().length() < 6 || password1.getText().toString().length() > 20){
					toast.setText("密码为6-20位");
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
				// The button can only be pressed after onFinish has re-enabled it, so this
				// restarts a finished countdown.
				time.start();
				break;
			}
		}
	}
	
	//显示dialog
	private void startProgressDialog() {
		// Created lazily without a message, and recreated after each stopProgressDialog.
		if(progressDialog == null){
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);//dialog以外不可点击
		}
		progressDialog.show();
	}
	
	//关闭dialog
	private void stopProgressDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		if(mRunable != null){
			// Drops queued replies so the handler cannot reach a destroyed activity.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(time != null){
			// Stops the countdown so it no longer updates the button after destruction.
			time.cancel();
		}
		if(toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}
	
}
