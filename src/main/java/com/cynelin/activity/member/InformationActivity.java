/*
 * Collects a member's real name, ID number, bank, card number, trade password and SMS code, checks
 * them locally, and posts them to the server. onCreate sets up the views, creates mHandler and
 * then asks for the bank list. The bank-list request must come after handle(), because every
 * request is handed mHandler when it starts. The bank-list, SMS-code and submit requests each run
 * on their own background PostThread, and all of their replies arrive at the one mHandler.
 * mHandler tells the replies apart by the "method" field of the returned object.
 */
package com.cynelin.activity.member;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.controller.Constants;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.gesture.activity.GestureEditActivity;
import com.cynelin.tool.network.IsNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationActivity extends Activity {
	private Button backBtn, confirmBtn, sendCode;
	private TextView mobile;
	private EditText realName, idNum, bankNum, password1, password2, code;

	private Toast toast;

	public MyApplication application;
	private PostThread mRunable;
	private Handler mHandler;

	/**
	 * strBankCode is set only when the spinner selects an item. It stays null until then, and the
	 * confirm check refuses to submit while it is null or empty.
	 */
	private String strMobile, strBankCode;
	private TimeCount time;
	private Intent intent;// intent 标准数据类型，传递参数
	private SharedPreferences sharedPreferences;

	// 加入银行列表
	private List<String> listBank;// 整合银行
	/**
	 * listBankCode runs in parallel with listBank, so the spinner position that picks a name also
	 * picks its code.
	 */
	private List<String> listBankCode;// 整合银行代码
	private Spinner bankSpinner;// 银行列表
	private ArrayAdapter<String> adapterBank;

	private ProgressDialogCustom progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		initview();
		handle();
		this.threadBankList();
		setViewOnclickListener();
	}

	private void initview() {
		sharedPreferences = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
		application = (MyApplication) getApplicationContext();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		// A single timer is built here and restarted with start() on every send, so the sendCode
		// button's countdown state lives in one object.
		time = new TimeCount(Constants.TIMEOUT, 1000);// 构造CountDownTimer对象，发送验证码时开始计时

		backBtn = (Button) findViewById(R.id.backBtn);
		sendCode = (Button) findViewById(R.id.sendCode);
		mobile = (TextView) findViewById(R.id.mobile);
		realName = (EditText) findViewById(R.id.realName);
		idNum = (EditText) findViewById(R.id.idNum);
		// 添加银行列表控件
		bankSpinner = (Spinner) findViewById(R.id.bankSpinner);
		listBank = new ArrayList<String>();// 定义用来存放银行列表的集合
		listBankCode = new ArrayList<String>();
		// The adapter wraps listBank directly, so readBankList only has to append to the list and
		// notify the adapter.
		adapterBank = new ArrayAdapter<String>(this, android.R.layout.test_list_item, listBank);// 实例化adapter对象
		adapterBank.setDropDownViewResource(R.layout.spinner_item);
		bankSpinner.setAdapter(adapterBank);
		bankNum = (EditText) findViewById(R.id.bankNum);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		code = (EditText) findViewById(R.id.code);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);

		intent = getIntent();
		// The mobile number comes only from the launching intent. It is shown on screen and sent
		// with both the SMS request and the submit request.
		strMobile = intent.getStringExtra("mobile");
		mobile.setText(strMobile);
	}

	private void setViewOnclickListener() {
		ViewOnClickListener listener = new ViewOnClickListener();
		backBtn.setOnClickListener(listener);
		confirmBtn.setOnClickListener(listener);
		sendCode.setOnClickListener(listener);
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(
					AdapterView<?> parent,
					View view,
					int position, long id) {
				// This lookup depends on readBankList having appended each name and its code at
				// the same index.
				strBankCode = listBankCode.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.sendCode:// 发送验证码
				// The countdown starts right after the request is dispatched, whether or not
				// threadsmg found a network.
				threadsmg();
				time.start();
				break;
			case R.id.confirmBtn:
				// The checks run in order, and only the first one that fails shows its toast.
				// thread() is reached only when every field passes.
				if (realName.getText().toString().equals("")) {
					Toast.makeText(
							getApplicationContext(),
							"姓名不能为空",
							Toast.LENGTH_SHORT)
							.show();
				} else if (idNum.getText().toString().equals("")) {
					Toast.makeText(
							getApplicationContext(),
							"身份证不能为空",
							Toast.LENGTH_SHORT)
							.show();
				}
				else if (idNum.getText().toString().length() != 15
						&& idNum.getText().toString().length() != 18) {
					Toast.makeText(
							getApplicationContext(),
							"请输入正确身份证号",
							Toast.LENGTH_SHORT)
							.show();
				}
				//银行卡列表
				else if (strBankCode == null || "".equals(strBankCode)) {
					Toast.makeText(
							getApplicationContext(),
							"请选择银行卡",
							Toast.LENGTH_SHORT)
							.show();
				} else if (bankNum.getText().toString().equals("")) {
					Toast.makeText(
							getApplicationContext(),
							"银行卡号不能为空",
							Toast.LENGTH_SHORT)
							.show();
				}
				else if (bankNum.getText().toString().length() < 5) {
					Toast.makeText(
							getApplicationContext(),
							"请输入正确银行卡号",
							Toast.LENGTH_SHORT)
							.show();
				}
				else if (password1.getText().toString().equals("")
						|| password2.getText().toString().equals("")) {
					Toast.makeText(
							getApplicationContext(),
							"密码不能为空",
							Toast.LENGTH_SHORT)
							.show();
				} else if (password1.getText().toString().length() != 6) {
					Toast.makeText(
							getApplicationContext(),
							"交易密码为6位纯数字",
							Toast.LENGTH_SHORT)
							.show();
				} else if (!password1.getText().toString()
						.equals(password2.getText().toString())) {
					Toast.makeText(
							getApplicationContext(),
							"密码两次输入不一致",
							Toast.LENGTH_SHORT)
							.show();
				} else if (code.getText().toString().equals("")) {
					Toast.makeText(
							getApplicationContext(),
							"验证码不能为空",
							Toast.LENGTH_SHORT)
							.show();
				} else {// 验证码由服务器校验
					thread();
				}
				break;
			case R.id.backBtn:
				// Leaving by the back button may first open gesture setup, as the submit reply
				// does.
				EditGesture();
				finish();
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	void handle() {
		// The handler is created on the main thread, so handleMessage runs there and may touch
		// views and the toast.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isFinishing()) return;
				String strreason = (String) msg.obj;

				JSONObject jsonObject = null;
				// The literal "FailConnect" marks a failed connection rather than a JSON reply.
				if (strreason.equals("FailConnect")) {
					toast.setText("服务器连接失败");
					toast.show();
				} else {
					try {
						// A body that fails to parse leaves jsonObject null and falls through to
						// the error log below.
						jsonObject = JSON.parseObject(strreason);
					} catch (Exception e) {
					}
					if (jsonObject != null) {

						String strCode = jsonObject.getString("status");

						// Only a status of "1" is treated as success. Any other status is logged,
						// but the server's message is still shown.
						if ("1".equals(strCode)) {
							JSONObject object = JSON.parseObject(jsonObject
									.getString("object"));
							if (object != null) {
								// Nothing is done for the SMS reply beyond showing the message,
								// because the user types the code themselves.
								if ("sendMobileMsg".equals(object
										.getString("method"))) {
									// 验证码只发到手机，由用户填写
								} else if ("bankList".equals(object.getString("method"))) {
									/* 获取银行卡参数 */
									listBank.clear();
									String result = object.getString("bankList");

									JSONArray objectArray;
									objectArray = JSON.parseArray(result);
									if (objectArray.size() != 0) {
										for (Object objectBank : objectArray) {
											JSONObject object2 = (JSONObject) objectBank;
											readBankList(
													object2.getString("name"),
													object2.getString("code"));
										}
									}
								} else {
									EditGesture();
									finish();
								}
							} else {
								Log.e("PromotionActivity", "map出错");
							}
						} else {
							Log.e("PromotionActivity", "status出错");
						}
						// The server's message is toasted for every parsed reply, whether it
						// succeeded or failed.
						toast.setText(jsonObject.getString("message"));
						toast.show();
					} else {
						Log.e("PromotionActivity", "返回类型出错");
					}
				}
				// Only thread() shows the dialog. For bank-list and SMS replies, progressDialog is
				// null and this call does nothing.
				stopProgressDialog();
			}
		};
	}

	/**
	 * Opens GestureEditActivity only when the user is logged in and the "gesturestate" preference
	 * is not "1". The null check guards the Boolean returned by getLoginStation.
	 */
	public void EditGesture() {
	if (application.getLoginStation() != null && application.getLoginStation()) {// 是登录状态
		if (!sharedPreferences.getString("gesturestate", "").equals("1")) {
			Intent intent = new Intent(this, GestureEditActivity.class);
			startActivity(intent);
		}
	}
}

	void thread() {
		if (IsNetWork.isNetworkAvailable(this)) {
			startProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			params.put("mobile", strMobile);
			params.put("realName", realName.getText().toString());
			params.put("idNum", idNum.getText().toString());
			params.put("bankCode", strBankCode);
			params.put("bankNum", bankNum.getText().toString());
			// Only password1 is sent, because validation has already required password2 to equal
			// it.
			params.put("payPassword", password1.getText().toString());
			params.put("code", code.getText().toString());
			// mRunable holds only the most recent request. onDestroy uses it only to see whether
			// any request was ever started.
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.Information.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	/**
	 * Unlike thread(), this request shows no progress dialog.
	 */
	void threadsmg() {
		if (IsNetWork.isNetworkAvailable(this)) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", strMobile);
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

	void threadBankList() {
		if (IsNetWork.isNetworkAvailable(this)) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.BankList.url;
			new Thread(mRunable).start();

		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	// 加载下拉菜单
	private void readBankList(String bankName, String bankCode) {

		listBankCode.add(bankCode);// 传入Code
		listBank.add(bankName);// 传入bankName

		// 通知数据变化，刷新界面。
		adapterBank.notifyDataSetChanged();
	}

	/**
	 * onTick disables the button and shows the whole seconds left. For example, 59500 ms remaining
	 * gives 59500/1000 = 59, shown as "59秒后重试". onFinish re-enables the button and restores its
	 * label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendCode.setText("发送验证码");
			sendCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendCode.setClickable(false);
			sendCode.setText(millisUntilFinished / 1000 + "秒后重试");
		}
	}

	/**
	 * The dialog is created lazily and reused until stopProgressDialog dismisses it and clears the
	 * field.
	 */
	private void startProgressDialog() {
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
		if (time != null)
			time.cancel();
		// Pending replies are removed from mHandler so they are not handled after the activity is
		// gone.
		if (mRunable != null)
			mHandler.removeCallbacksAndMessages(null);
		if (toast != null)
			toast.cancel();
		super.onDestroy();
	}

}
