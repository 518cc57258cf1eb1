/*
 * Takes a mobile number and posts it with method "1" to the send-SMS endpoint on a background
 * PostThread. On a successful reply it opens Register2Activity with that number and closes itself.
 * The click handler only checks that the field is non-empty; thread() shows a spinner and starts
 * the request. mHandler receives the reply on the main thread, parses it and always closes the
 * spinner. onDestroy clears pending handler messages so a late reply is not processed.
 */
package com.cynelin.activity.member;

import android.app.Activity;
import android.content.Intent;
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
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册获取验证码
 */

public class Register1Activity extends Activity{
	private Button backBtn,confirmBtn;
	private EditText mobile;
	
	/**
	 * Sent as the "method" parameter; "1" selects the registration case.
	 */
	private String strMethod = "1";//注册
	
	private ProgressDialogCustom progressDialog;
	
	//属于runnable
	private PostThread mRunable;
	private Handler mHandler;
	
	private Toast toast;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register1);
		
		initview();
		handle();
		setViewOnclickListener();
	}
	
	private void initview(){
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button)findViewById(R.id.backBtn);
		mobile = (EditText)findViewById(R.id.mobile);
		confirmBtn = (Button)findViewById(R.id.confirmBtn);
	}
	
	private void setViewOnclickListener(){
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		confirmBtn.setOnClickListener(viewOnClickListener);
	}
	
	private class ViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.confirmBtn:
				if(mobile.getText().toString().equals("")){
					toast.setText("请填写手机号码");
					toast.show();
				}else{
					thread();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 逻辑处理
	 */
	void handle(){
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies arriving after the activity has started finishing are ignored.
				if (isFinishing()) return;
				String result = (String)msg.obj;
				JSONObject object = null;
				if(result.equals("FailConnect")){
					toast.setText("服务器连接失败");
					toast.show();
				}else{
					try {
						object = JSON.parseObject(result);
					} catch (Exception e) {}
					if (object != null) {
						String status = object.getString("status");
						// Success needs status "1" and a parsable "object" field. Its contents are
						// not read; only its being non-null matters before moving on with the
						// typed mobile number.
						if("1".equals(status)){
							JSONObject map = JSON.parseObject(object.getString("object"));
							if(map != null){
								intent = new Intent(Register1Activity.this,Register2Activity.class);
								intent.putExtra("mobile", mobile.getText().toString());
								startActivity(intent);
								finish();
							}else{
								Log.e("Register1Activity", "map出错");
							}
						}else{
							Log.e("Register1Activity", "status出错");
						}
						// The server's message is shown for both success and failure. Because the
						// toast was built from the application context, it can still appear after
						// finish().
						toast.setText(object.getString("message"));
						toast.show();
					}else{
						Log.e("Register1Activity", "返回类型出错");
					}
				}
				// Runs for every reply, including connection failures, so the spinner never stays
				// open.
				stopProgressDialog();
			};
		};
	}
	
	/**
	 * 运行线程
	 */
	void thread(){
		// Without a network, no spinner is shown and nothing is posted.
		if(IsNetWork.isNetworkAvailable(this)){
			startProgressDialog();
    	    Map<String,String> params = new HashMap<String, String>();
    	    params.put("mobile", mobile.getText().toString());
    	    params.put("method", strMethod);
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
	
	/**
	 * 创建进度条
	 */
	private void startProgressDialog() {
		// The dialog is created once and reused while open. stopProgressDialog nulls it, so each
		// new request builds a fresh one.
		if (progressDialog == null) {
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	/**
	 * 停止显示进度条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 退出清除数据
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// mRunable exists only after a request has started. Clearing the handler queue keeps a
		// late reply from touching a destroyed activity.
		if(mRunable != null){//移除Handler中该任务的回调
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}
}
