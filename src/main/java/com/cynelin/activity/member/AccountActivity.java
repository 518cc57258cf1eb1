/*
 * Shows the signed-in user's account summary and opens the withdrawal and recharge screens.
 * onCreate must build mHandler in handle() before thread() runs, because thread() copies mHandler
 * into the PostThread. The background reply comes back to handleMessage on the main thread, which
 * fills the TextViews and dismisses the progress dialog that thread() opened. onDestroy drops any
 * reply still queued, so it cannot touch a finished screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

//账户中心
public class AccountActivity extends Activity {

	private Button withdrawalBtn,rechargeBtn,backBtn;
	private TextView receiveAmount,receiveAmount2,investCount,successLoanCount,
			availableBalance,currentBalance,totalAmount,freeze,investAmount,loanAmount;
	private Intent intent;
	public MyApplication application;
	private PostThread mRunable;
	private Toast toast;
	private Handler mHandler;
	private ProgressDialogCustom progressDialog;

	// ON CREATE -- start

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initview();
		handle();
		// The request starts right away. The dialog is shown before the network call and stays up
		// until a reply arrives.
		thread();
		setViewOnclickListener();
    }

	private void initview() {
		application = (MyApplication) getApplicationContext();
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button) findViewById(R.id.backBtn);
		withdrawalBtn=(Button) findViewById(R.id.withdrawalBtn);
		rechargeBtn=(Button) findViewById(R.id.rechargeBtn);
		receiveAmount=(TextView) findViewById(R.id.receiveAmount);
		receiveAmount2=(TextView) findViewById(R.id.receiveAmount2);
		investCount=(TextView) findViewById(R.id.investCount);
		successLoanCount=(TextView) findViewById(R.id.successLoanCount);
		availableBalance=(TextView) findViewById(R.id.availableBalance);
		totalAmount=(TextView) findViewById(R.id.totalAmount);
		freeze=(TextView) findViewById(R.id.freeze);
		investAmount=(TextView) findViewById(R.id.investAmount);
		loanAmount=(TextView) findViewById(R.id.loanAmount);
		currentBalance=(TextView) findViewById(R.id.currentBalance);
	}

	/** 设置所有组件的监听 */
	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		withdrawalBtn.setOnClickListener(viewOnClickListener);
		rechargeBtn.setOnClickListener(viewOnClickListener);
	}

	private class ViewOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.withdrawalBtn:
				intent=new Intent(AccountActivity.this,WithdrawalActivity.class);
				startActivity(intent);
				break;
			case R.id.rechargeBtn:
				intent=new Intent(AccountActivity.this,RechargeActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	// ON CREATE -- end

	// handle -- start

	void handle() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply can arrive after back was pressed; ignoring it avoids updating the views
				// of a closing activity.
				if (isFinishing()) return;
				String result = (String) msg.obj;
				JSONObject jsonObject = null;
				// Only "FailConnect" gets its own toast. "ConnectionTimeout" and any other text
				// fall through to the JSON parse.
				if (result.equals("FailConnect")) {
					toast.setText("服务器连接失败");
					toast.show();
				}else{
					try {
						jsonObject = JSON.parseObject(result);
					} catch (Exception e) {}
					if (jsonObject != null) {
						String status = jsonObject.getString("status");
						if("1".equals(status)){
							// A status of "1" means success. object and its userAccuntInfo entry
							// are each fetched as text and parsed again before the fields are
							// read.
							JSONObject map = JSON.parseObject(jsonObject.getString("object"));
							if(map != null){
								JSONObject userAccountInfo = JSON.parseObject(map.getString("userAccuntInfo"));
								receiveAmount.setText(userAccountInfo.getString("receive_amount"));
								// Both receivable labels show the same receive_amount value.
								receiveAmount2.setText(userAccountInfo.getString("receive_amount"));
								investCount.setText(userAccountInfo.getString("investCount"));
								successLoanCount.setText(userAccountInfo.getString("successLoanCount"));
								availableBalance.setText(userAccountInfo.getString("available_balance"));
								totalAmount.setText(userAccountInfo.getString("total_amount"));
								freeze.setText(userAccountInfo.getString("freeze"));
								investAmount.setText(userAccountInfo.getString("investAmount"));
								loanAmount.setText(userAccountInfo.getString("loan_amount"));
								currentBalance.setText(userAccountInfo.getString("current_balance"));
							}else{
								Log.e("AccountActivity", "map出错");
							}
						} else {
							// Any other status shows the server's message text to the user.
							toast.setText(jsonObject.getString("message"));
							toast.show();
							Log.e("AccountActivity", "status出错");
						}
					}else{
						Log.e("AccountActivity", "返回类型出错");
					}
				}
				// Reached on every path, including failure, so the dialog never stays up after a
				// reply.
				stopProgressDialog();
			}
		};
	}

	// handle -- end

	// 网络访问POST线程 -- start

	void thread(){
		// Without a network, no request is sent and no dialog is shown, so the views keep their
		// layout defaults.
		if(IsNetWork.isNetworkAvailable(this)){
			startProgressDialog();
			Map<String,String> params=new HashMap<String,String>();
			// The only parameter sent is the user id taken from the application object.
			params.put("userId",application.getUserId_2());
			mRunable=new PostThread();
			mRunable.params=params;
			mRunable.handler=mHandler;
			mRunable.url=MemberController.AccountInformation.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	private void startProgressDialog(){
		// The dialog is created lazily and set to null when dismissed, so each request after a
		// stop gets a fresh dialog. Touches outside it do not close it.
		if (progressDialog == null){
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setActivity(AccountActivity.this);
		}
	    progressDialog.show();
	}

	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// mRunable is non-null only once a request was started. Removing all messages then keeps a
		// late reply from reaching handleMessage.
		if (mRunable != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}

}
