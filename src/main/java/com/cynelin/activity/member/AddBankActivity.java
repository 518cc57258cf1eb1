/*
 * Lets the user bind a bank card: it loads the bank list and the user's real name, then posts the
 * chosen bank code, card number and name. onCreate fires the bank-list and real-name requests back
 * to back on separate threads that share one handler, so the replies may arrive in either order.
 * handleMessage tells them apart by the method field inside object. There is no progress dialog,
 * so the form can be used while those requests are pending.
 */
package com.cynelin.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.network.IsNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBankActivity extends Activity {
	private Button backBtn, confirmBtn;
	private Intent intent;
	private TextView realName;
	private EditText bankNum;
	private PostThread mRunable;
	private Toast toast;
	private Handler mHandler;
	public MyApplication application;
	private Spinner bankSpinner;
	/**
	 * readBankList appends a name and its code together, so a spinner position also indexes
	 * listBankCode.
	 */
	private List<String> listBank, listBankCode;
	private ArrayAdapter<String> adapterBank;
	/**
	 * Set only when the spinner reports a selection; it is null until the first onItemSelected
	 * call.
	 */
	private String strBankCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbank);
		initview();
		handle();
		threadBankList();
		threadGetRealName();
		setViewOnclickListener();
	}

	private void initview() {
		application = (MyApplication) getApplicationContext();
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button) findViewById(R.id.backBtn);
		realName = (TextView) findViewById(R.id.realName);
		bankSpinner = (Spinner) findViewById(R.id.bankSpinner);
		listBank = new ArrayList<String>();
		listBankCode = new ArrayList<String>();
		adapterBank = new ArrayAdapter<String>(this,
				android.R.layout.test_list_item, listBank);
		adapterBank.setDropDownViewResource(R.layout.spinner_item);
		bankSpinner.setAdapter(adapterBank);
		bankNum = (EditText) findViewById(R.id.bankNum);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);

		intent = getIntent();
	}

	/** 设置所有组件的监听 */
	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		confirmBtn.setOnClickListener(viewOnClickListener);
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				/*
				 * 取得当前选中项对应的银行代码，position为列表的下标
				 */
				strBankCode = listBankCode.get(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private class ViewOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.confirmBtn:				
				// The checks run in this order and stop at the first failure: a real name that is
				// neither empty nor "未实名", a bank chosen, a non-empty card number, then a card
				// number longer than four characters. For example, "1234" is rejected and "12345"
				// is sent.
				if(realName.getText().toString().equals("") || realName.getText().toString().equals("未实名")){
					toast.setText("请先实名认证");
					toast.show();				
				}else if(strBankCode==null || "".equals(strBankCode)){
					toast.setText("请选择银行卡");
					toast.show();
				}else if(bankNum.getText().toString().equals("")){
					toast.setText("银行卡号不能为空");
					toast.show();
				}else if(bankNum.getText().toString().length()<=4){
					toast.setText("银行卡号不正确");
					toast.show();
				}else{
					thread();
				}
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
				// Replies that arrive after finish() are dropped, so the views of a closing screen
				// are not touched.
				if (isFinishing()) return;
				String result = (String) msg.obj;
				JSONObject jsonObject = null;
				// Only "FailConnect" is handled before parsing. Other text that is not JSON is
				// logged below as a type error.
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
							JSONObject map = JSON.parseObject(jsonObject.getString("object"));
							if(map != null){
								// The bank-list reply adds one spinner entry per element of its
								// bankList array, taking each element's name and code.
								if("bankList".equals(map.getString("method"))){
									listBank.clear();
									JSONArray bankList = JSON.parseArray(map.getString("bankList"));
									if(bankList.size() != 0){
										for(Object bankobj:bankList){
											JSONObject bankInfo = (JSONObject)bankobj;
											readBankList(bankInfo.getString("name"),bankInfo.getString("code"));
										}
									}
								}else if("getRealName".equals(map.getString("method"))){
									// When realName is missing, the label shows "未实名", which the
									// confirm check rejects.
									if(map.getString("realName") != null){
										realName.setText(map.getString("realName"));
									}else{
										realName.setText("未实名");
									}
								}else{
									// Any other method value, including a missing one, shows the
									// server message and closes the screen.
									toast.setText(jsonObject.getString("message"));
									toast.show();
									finish();
								}
							}else{
								Log.e("AddBankActivity", "map出错");
							}
						} else {
							// A status other than "1" only shows the message; the screen stays
							// open.
							toast.setText(jsonObject.getString("message"));
							toast.show();
							Log.e("AddBankActivity", "status出错");
						}
					}else{
						Log.e("AddBankActivity", "返回类型出错");
					}
					
				}
			}
		};
	}

	// handle -- end

	// 网络访问POST线程 -- start

	void thread(){
		if(IsNetWork.isNetworkAvailable(this)){
			Map<String,String> params=new HashMap<String,String>();
			// Sends the displayed realName text, which the confirm checks guarantee is neither
			// empty nor "未实名".
			params.put("userId",application.getUserId_2());
			params.put("bankCode",strBankCode);
			params.put("bankNum",bankNum.getText().toString());
			params.put("realName",realName.getText().toString());
			// Each request overwrites mRunable. It is used only in onDestroy, as a sign that some
			// request was started.
			mRunable=new PostThread();
			mRunable.params=params;
			mRunable.handler=mHandler;
			mRunable.url=MemberController.AddBank.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	void threadBankList(){
		if(IsNetWork.isNetworkAvailable(this)){
			Map<String,String> params=new HashMap<String,String>();
			params.put("userId",application.getUserId_2());
			mRunable=new PostThread();
			mRunable.params=params;
			mRunable.handler=mHandler;
			mRunable.url=MemberController.BankList.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	void threadGetRealName(){
		if(IsNetWork.isNetworkAvailable(this)){
			Map<String,String> params=new HashMap<String,String>();
			params.put("userId",application.getUserId_2());
			mRunable=new PostThread();
			mRunable.params=params;
			mRunable.handler=mHandler;
			mRunable.url=MemberController.GetRealName.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	/**
	 * Each call refreshes the spinner immediately, once per bank in the reply.
	 */
	private void readBankList(String bankname,String code) {
	    listBankCode.add(code);
		listBank.add(bankname);
		adapterBank.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Clears queued replies so that none reach handleMessage after the activity is destroyed.
		if (mRunable != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}

}
