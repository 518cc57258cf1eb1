/*
 * Provides the account tab. It shows a shade over the content when the application's login flag is
 * not true. When the user is logged in, it fetches total, available and receivable amounts for
 * userId_2 on a background PostThread, and the reply is handled by mHandler. onResume and
 * setUserVisibleHint both re-check the login flag, and only onResume starts a fetch. The buttons
 * open the related member screens.
 */
package com.cynelin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.activity.member.AccountActivity;
import com.cynelin.activity.member.BankActivity;
import com.cynelin.activity.member.InvestBillActivity;
import com.cynelin.activity.member.LoginActivity;
import com.cynelin.activity.member.RechargeActivity;
import com.cynelin.activity.member.TransactionActivity;
import com.cynelin.activity.member.WithdrawalActivity;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

//我的界面
public class Fragment3 extends Fragment {
	
	public MyApplication application;
	
	private View view;
	private Toast toast;
	
	private Intent intent;
	private Handler mHandler;
	private PostThread mRunable;
	
	private TextView totalAmount;
	private TextView availableBalance;
	private TextView receiveAmount;
	
	private Button accountBtn;
	private Button transactionBtn;
	private Button bankBtn;
	private Button investBillBtn;
	private Button withdrawalBtn;
	private Button rechargeBtn;
	private Button loginBtn;
	private RelativeLayout shadeLayout;
	
	/**
	 * No fetch starts here; onResume, which follows view creation, calls thread() after handle()
	 * has set mHandler.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		view = inflater.inflate(R.layout.fragment3, null);
		
		initView();
		handle();
		setViewOnclickListener();
		return view;
	}
	
	private void initView(){
		toast = Toast.makeText(getActivity().getApplicationContext(), "" ,Toast.LENGTH_SHORT);
		application = (MyApplication) getActivity().getApplicationContext();
		
		shadeLayout = (RelativeLayout)view.findViewById(R.id.shadeLayout);
		loginBtn = (Button)view.findViewById(R.id.loginBtn);
		
		totalAmount = (TextView)view.findViewById(R.id.totalAmount);
		availableBalance = (TextView)view.findViewById(R.id.availableBalance);
		receiveAmount = (TextView)view.findViewById(R.id.receiveAmount);
		
		accountBtn = (Button)view.findViewById(R.id.accountBtn);
		transactionBtn = (Button)view.findViewById(R.id.transactionBtn);
		bankBtn = (Button)view.findViewById(R.id.bankBtn);
		investBillBtn = (Button)view.findViewById(R.id.investBillBtn);
		withdrawalBtn = (Button)view.findViewById(R.id.withdrawalBtn);
		rechargeBtn = (Button)view.findViewById(R.id.rechargeBtn);
	}
	
    //点击事件实现类   
    private class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loginBtn: //登录
				// The shared intent field is replaced on every click, so no extras carry over
				// between screens.
				intent = new Intent(getActivity(),LoginActivity.class);
		        startActivity(intent);
				break;       
			case R.id.accountBtn: //账户信息
				intent = new Intent(getActivity(),AccountActivity.class);
		        startActivity(intent);
				break; 
			case R.id.transactionBtn: //交易记录
				intent = new Intent(getActivity(),TransactionActivity.class);
		        startActivity(intent);
				break; 
			case R.id.bankBtn: //银行卡
				intent = new Intent(getActivity(),BankActivity.class);
		        startActivity(intent);
				break; 
			case R.id.investBillBtn: //投资账单
				intent = new Intent(getActivity(),InvestBillActivity.class);
		        startActivity(intent);
				break; 
			case R.id.withdrawalBtn: //提现
				intent = new Intent(getActivity(),WithdrawalActivity.class);
		        startActivity(intent);
				break; 			
			case R.id.rechargeBtn: //充值
				intent = new Intent(getActivity(),RechargeActivity.class);
		        startActivity(intent);
				break; 
			}
		}
    }
    
	@SuppressLint("HandlerLeak")
	void handle(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Ignores replies delivered after the fragment is detached, since the TextViews
				// and toast belong to it.
				if (!isAdded()) return;
				String result = (String) msg.obj;
				JSONObject jsonObject = null;
				// A "FailConnect" result is dropped silently and the amounts keep their previous
				// text.
				if(!result.equals("FailConnect")){
					try {
						jsonObject = JSON.parseObject(result);
					} catch (Exception e) {
					}
					
					if(jsonObject != null){
						String status = jsonObject.getString("status");
						if("1".equals(status)){
							JSONObject map = JSON.parseObject(jsonObject.getString("object"));
							if(map != null){
								// Each amount string is shown with two decimals, e.g. "1234.5"
								// becomes "1234.50".
								JSONObject jsonUserAccuntInfo = JSON.parseObject(map.getString("userAccuntInfo"));
								totalAmount.setText(String.format("%.2f", Double.parseDouble(jsonUserAccuntInfo.getString("total_amount"))));
								availableBalance.setText(String.format("%.2f", Double.parseDouble(jsonUserAccuntInfo.getString("available_balance"))));
								receiveAmount.setText(String.format("%.2f", Double.parseDouble(jsonUserAccuntInfo.getString("receive_amount"))));
							}else{
								Log.e("Fragment3", "map出错");
							}
							// Logs the server message whenever status is "1", whether or not the
							// object was present.
							Log.e("Fragment3_message", jsonObject.getString("message"));
						}else{
							Log.e("Fragment3", "status出错");
						}
					}else{
						Log.e("Fragment3",result);
						if("ConnectionTimeout".equals(result)){
							toast.setText("连接超时");
							toast.show();
							// After showing the timeout toast, the same request is sent again;
							// each further timeout repeats this.
							thread();
						}
					}	
				}		
			}
		};
	}
	
	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		
		loginBtn.setOnClickListener(viewOnClickListener);
		accountBtn.setOnClickListener(viewOnClickListener);
		transactionBtn.setOnClickListener(viewOnClickListener);
		bankBtn.setOnClickListener(viewOnClickListener);
		investBillBtn.setOnClickListener(viewOnClickListener);
		withdrawalBtn.setOnClickListener(viewOnClickListener);
		rechargeBtn.setOnClickListener(viewOnClickListener);
	}
	
	void thread(){
		// A null or empty userId_2 means no request is made; only a log line is written.
		if(application.getUserId_2() != null && !application.getUserId_2().equals("")){
			if(IsNetWork.isNetworkAvailable(getActivity())){
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", application.getUserId_2());
				
		    	mRunable = new PostThread();
		    	mRunable.params = params;
		    	mRunable.handler = mHandler;
		    	mRunable.url = MemberController.AccountInformation.url;
		     
		     	// The POST runs off the main thread, and its String result is posted back to
		     	// mHandler.
		     	new Thread(mRunable).start();
		  	}else{
		  	  	toast.setText("无网络连接");
		 		toast.show();
		  	}
		}else{
			Log.e("Fragment3_userId", "userId为空");
		}
	}
	
    @Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
         super.setUserVisibleHint(isVisibleToUser);  
         if (isVisibleToUser) {  
        	 // A null login flag counts as logged out. In that case the shade is shown and
        	 // application.clear() is called.
        	 if(application.getLoginStation() != null && application.getLoginStation()){
        		 shadeLayout.setVisibility(View.INVISIBLE);
        	 }else{
        		 shadeLayout.setVisibility(View.VISIBLE);
        		 application.clear();
        	 }
         }  
         
    }  
    
    @Override
    public void onResume() {
    	super.onResume();		
    	
    	// Logged-in users get a fresh fetch on every resume. Otherwise the shade is shown, the
    	// application is cleared, and the three amounts are reset to "0.00" so old figures are not
    	// left visible.
    	if(application.getLoginStation() != null && application.getLoginStation()){
			shadeLayout.setVisibility(View.INVISIBLE);
			thread();
		}else{
			shadeLayout.setVisibility(View.VISIBLE);
			application.clear();
			totalAmount.setText("0.00");
			availableBalance.setText("0.00");
			receiveAmount.setText("0.00");
		} 
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(mRunable!=null){
        	// Drops any queued reply on pause, once a request has been made, so the handler does
        	// not update the views while the tab is in the background.
        	mHandler.removeCallbacksAndMessages(null);
        }
        if(toast!=null){
        	toast.cancel();
        }
    }
	
    @Override
	public void onDestroy() {
		super.onDestroy();
		if(mRunable!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast!=null){
			toast.cancel();
		}
	}
    
}
