/*
 * Runs the cash-withdrawal screen: the user enters an amount, picks a card on BankChoiceActivity
 * and confirms with a pay password in a dialog. Confirming posts the request on a background
 * PostThread, and the reply comes back to mHandler, where a success opens
 * WithdrawalSuccessActivity. The chosen card lives in the shared MyApplication object, and
 * onResume reads it each time the screen returns, so a choice made on the card screen appears
 * here.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.network.IsNetWork;
import com.cynelin.tool.payview.DialogWidget;
import com.cynelin.tool.payview.PayPasswordView;

import java.util.HashMap;
import java.util.Map;

/**
 * 金额提现页
 */
public class WithdrawalActivity extends Activity{
	private Handler mHandler;//请求后台用的
	private Toast toast;
	private Intent intent;
	public MyApplication application;
	/**
	 * Set only once a request has started; onDestroy uses it to decide whether queued replies must
	 * be dropped.
	 */
	private PostThread mRunable;
	
	private Button backBtn,confirmBtn;
	private RelativeLayout bankChoiceLayout;
	private TextView bankName,shortBankNum;
	private EditText amount;
	
	/**
	 * Holds the open pay-password dialog; both pay callbacks dismiss it and reset it to null.
	 */
	private DialogWidget mDialogWidget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		
		initview();
		// Creates mHandler before any listener exists, so no click can start a request with a null
		// handler.
		handle();
		setViewOnclickListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		application = (MyApplication) getApplicationContext();
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button) findViewById(R.id.backBtn);
		bankChoiceLayout = (RelativeLayout) findViewById(R.id.bankChoiceLayout);
		bankName = (TextView) findViewById(R.id.bankName);
		shortBankNum = (TextView) findViewById(R.id.shortBankNum);
		amount = (EditText) findViewById(R.id.amount);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
	}
	
	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		confirmBtn.setOnClickListener(viewOnClickListener);
		bankChoiceLayout.setOnClickListener(viewOnClickListener);
	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.confirmBtn:
				if(amount.getText().toString().equals("")){
					toast.setText("请填写金额");
					toast.show();
				}else if(bankName.getText().toString().equals("")||application.getBankNum()==null){
					toast.setText("请选择银行卡");
					toast.show();
				}else{
					mDialogWidget = new DialogWidget(WithdrawalActivity.this, getDecorViewDialog());
					mDialogWidget.show();
				}
				break;
			case R.id.bankChoiceLayout:
				intent = new Intent(WithdrawalActivity.this,BankChoiceActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	void handle(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after the screen started finishing are ignored, so no toast
				// or new screen appears for a closed page.
				if (isFinishing()) return;
				String result = (String)msg.obj;
				JSONObject object = null;
				// The literal "FailConnect" means the connection failed; anything else is parsed
				// as JSON, and a parse error leaves object null for the log branch.
				if(result.equals("FailConnect")){
					toast.setText("服务器连接失败");
					toast.show();
				}else{
					try {
						object = JSON.parseObject(result);
					} catch (Exception e) {
						
					}
					if(object!=null){
						String status = object.getString("status");
						if("1".equals(status)){
							JSONObject map = JSON.parseObject(object.getString("object"));
							if(map!=null){
								// Only a reply whose method is "withdrawal" counts as success; the
								// amount is read from the field at reply time and passed on as a
								// string extra.
								if("withdrawal".equals(map.getString("method"))){
									intent = new Intent(WithdrawalActivity.this,WithdrawalSuccessActivity.class);
									intent.putExtra("amount", amount.getText().toString());
									startActivity(intent);
									finish();
								}
							}else{
								Log.e("WithdrawalActivity", "map出错");
							}
						}else{
							// For this particular server message the stored card is cleared and
							// onResume is called directly to reset the label to the pick prompt;
							// the server message is then shown for every failure.
							if("银行卡不存在".equals(object.getString("message"))){
								application.setBankName(null);
								application.setBankNum(null);
								onResume();
							}
							toast.setText(object.getString("message"));
							toast.show();
							Log.e("WithdrawalActivity", "status出错");
						}
					}else{
						Log.e("WithdrawalActivity", "返回类型出错");
					}
				}
			}
		};
	}
	
	protected View getDecorViewDialog() {
		return PayPasswordView.getInstance().getDecorView(amount.getText().toString(), this, new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(String passward) {
				mDialogWidget.dismiss();
				mDialogWidget=null;
				thread(passward);
			}
			
			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget=null;
				toast.setText("交易已取消");
				toast.show();
			}
		});
	}
	
	/**
	 * Sends userId, bankNum, amount, the fixed type "1" and the pay password; with no network only
	 * a toast appears and nothing is sent.
	 */
	void thread(String password){
		if (IsNetWork.isNetworkAvailable(this)) {
			//创建一个集合,将所需的参数放到集合中
			Map<String,String> params = new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			params.put("bankNum", application.getBankNum());
			params.put("amount", amount.getText().toString());
			params.put("type", "1");
			params.put("payPassword", password);
			mRunable = new PostThread();
			mRunable.params=params;
			mRunable.handler=mHandler;
			mRunable.url=MemberController.Withdrawal.url;
			new Thread(mRunable).start();
		}else{
			toast.setText("无网络连接");
			toast.show();
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//判断全局变量中是否有银行卡数据
		if(application.getBankName()!=null&&application.getBankNum()!=null){
			// Shows the last four digits in brackets, e.g. a stored number 12345678 gives
			// "(5678)".
			shortBankNum.setText("("+application.getBankNum().substring(application.getBankNum().length()-4)+")");
			bankName.setText(application.getBankName());
 		}else{
 			bankName.setText("点击选择");
 			shortBankNum.setText("");
 		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending messages are removed only if a request was started, so a late reply is not
		// delivered to the destroyed activity.
		if(mRunable!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast!=null){
			toast.cancel();
		}
		super.onDestroy();
	}
	
}
