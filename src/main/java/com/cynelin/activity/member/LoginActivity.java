/*
 * Shows a login form and sends the entered mobile number and password on a background PostThread,
 * whose string reply comes back to mHandler on the main thread. When the reply has status "1" and
 * a non-null nested "object", the handler stores the user name, userId and a logged-in flag on the
 * shared MyApplication. It also saves the name and password to SharedPreferences, may open the
 * gesture editor, and closes this screen. onCreate must build the views and the handler before
 * autoLogin, because autoLogin can start a request that reads both.
 */
package com.cynelin.activity.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.Constants;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.gesture.activity.GestureEditActivity;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends Activity {

	private Button backBtn;
	private EditText nameEdit,passwordEdit;
	private Button loginBtn,forgetBtn,registerBtn;
	
	public MyApplication application;
	private Handler mHandler;
	private PostThread mRunable;
	private SharedPreferences sharedPreferences;
	/**
	 * Reused by the click listener for each screen it launches.
	 */
	private Intent intent;
	private ProgressDialog loginDialog;
	private ProgressDialogCustom progressDialog;
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initview();
		handle();
		setViewOnclickListener();
		// Runs last because thread() reads the edit boxes and hands mHandler to the request.
		autoLogin();
	}
	
	private void initview()
	{
		sharedPreferences = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
		application = (MyApplication) getApplicationContext();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		forgetBtn = (Button) findViewById(R.id.forgetBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
	}
	
	private void setViewOnclickListener()
	{
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		loginBtn.setOnClickListener(viewOnClickListener);
		forgetBtn.setOnClickListener(viewOnClickListener);
		registerBtn.setOnClickListener(viewOnClickListener);
	}
	
	void handle() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after finish() are dropped, so nothing is shown or saved for
				// a closing screen.
				if (isFinishing()) return;
				JSONObject object = null;
				String res = (String) msg.obj;
				if(res.equals("FailConnect")){//链接服务器失败
					toast.setText("服务器连接失败");
					toast.show();
				}else{
					// A parse error is ignored and leaves object null, so a non-JSON reply only
					// produces a toast when it equals "ConnectionTimeout".
					try {
						object = JSON.parseObject(res);
					} catch (Exception e) {
					}
					if(object != null) {
						String status = object.getString("status");
						if ("1".equals(status)) {
							// The "object" field holds nested JSON as a string, so it is parsed a
							// second time before userId is read from it.
							JSONObject map = JSON.parseObject(object.getString("object"));
							if(map != null){
								Log.e("LoginActivity","success");
								// The name is read from the edit box when the reply arrives, not
								// copied from the request parameters.
								application.setUserName(nameEdit.getText().toString());
								application.setUserId(map.getString("userId"));
								application.setLoginStation(true);
								
								//保存账号信息
								SharedPreferences.Editor editor = sharedPreferences.edit();
							    editor.putString("name",nameEdit.getText().toString());  
							    editor.putString("password",passwordEdit.getText().toString());  
							    editor.commit();
							    
							    // The gesture editor is started before finish() so that it opens
							    // while this activity still exists.
							    EditGesture();
							    finish();
							}else{
								Log.e("LoginActivity","map出错");
							}
						}else {
							Log.e("LoginActivity","status出错");
						}
						// The server message is shown for both success and failure whenever the
						// reply parsed as JSON.
						toast.setText(object.getString("message"));
						toast.show();
					}else if ("ConnectionTimeout".equals(res)) {
						toast.setText("连接超时"); 
						toast.show();
					}
				}
				// Every path except the early isFinishing return ends by closing the dialog that
				// thread() opened.
				stopProgressDialog();
			}
		};
	}

	void thread() {
		// Only empty fields are rejected; a field holding just spaces is still sent.
		if(!"".equals(nameEdit.getText().toString()) && !"".equals(passwordEdit.getText().toString())){
			if(IsNetWork.isNetworkAvailable(this)){
				startProgressDialog();
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", nameEdit.getText().toString());
				params.put("password", passwordEdit.getText().toString());
				// Keeps the latest request, so onDestroy can tell that at least one request was
				// started.
				mRunable = new PostThread();
				mRunable.params = params;
				mRunable.handler = mHandler;
				mRunable.url = MemberController.Login.url;
				new Thread(mRunable).start();
			}else{
				toast.setText("无网络连接");
				toast.show();
			}
		}else{
			toast.setText("账号与密码不能为空");
			toast.show();
		}
	}
	
	//自动登录
	private void autoLogin(){
		// Only when the stored gesturestate is "1" are the saved name and password put back into
		// the fields and submitted, as if login had been tapped.
		if(sharedPreferences.getString("gesturestate", "").equals("1")){
			nameEdit.setText(sharedPreferences.getString("name",""));
			passwordEdit.setText(sharedPreferences.getString("password", ""));
			thread();
		}
	}
	
	private class ViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;	
			case R.id.registerBtn:
				intent = new Intent(LoginActivity.this, Register1Activity.class);
				startActivity(intent);
				// Register closes this screen, while forget-password leaves it on the back stack.
				finish();
				break;
			case R.id.forgetBtn:
				intent = new Intent(LoginActivity.this, SendMsgActivity.class);
				intent.putExtra("method", Constants.CHANGEPASSWORD2);
				startActivity(intent);
				break;
			case R.id.loginBtn:
				thread();
				break;
			}
		}
	}
	
	//显示dialog
	private void startProgressDialog() {
		// The dialog is created lazily, and stopProgressDialog nulls it, so each login attempt
		// gets a fresh one.
		if(progressDialog == null){
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);//dialog以外不可点击
			progressDialog.setMessage("正在登录");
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
	
	/**
	 * 判断登录状态
	 */
	public void EditGesture() {
		// getLoginStation is checked for null before its value is used. The editor opens only when
		// no gesture is set, so an auto-login, which needs gesturestate "1", never reopens it.
		if (application.getLoginStation()!=null&&application.getLoginStation()&&
				(!sharedPreferences.getString("gesturestate", "").equals("1"))) { 
			Intent intent = new Intent(LoginActivity.this,	GestureEditActivity.class);
			startActivity(intent);
		}
	}
	
	@Override  
    public void onPause() {  
        super.onPause();  
        toast.cancel();
    }
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		if(mRunable != null){
			// Pending replies are removed so the handler cannot touch this activity after it is
			// destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}
	
}
