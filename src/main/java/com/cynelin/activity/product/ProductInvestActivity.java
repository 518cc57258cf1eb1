/*
 * Runs the invest screen for one product. It fills the product details from the launching Intent
 * and works in one of two modes: money mode, or share mode when the "isCopy" extra is "true". Each
 * edit of the input field recomputes the expected total return. The invest button checks the
 * input, opens a pay-password dialog and posts a confirmInvest request on a background PostThread.
 * A single Handler takes both that reply and the balance reply, which onResume requests, and tells
 * them apart by the reply's "method" field.
 */
package com.cynelin.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.ProductController;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.activity.member.RechargeActivity;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;
import com.cynelin.tool.payview.DialogWidget;
import com.cynelin.tool.payview.PayPasswordView;
import com.cynelin.tool.utils.Arith;

import java.util.HashMap;
import java.util.Map;

public class ProductInvestActivity extends Activity {
	/**
	 * Per-share money amount, set only in share mode; every use multiplies by it only after
	 * checking isCopy, so it can stay null in money mode.
	 */
	private Double dAverageInvestAmount;
	private Button backBtn,investBtn;
	private TextView prodTitle, prodAmount,prodPeriod,
			prodPeriodUnit, prodRate, prodNeedAmount, profit,minInvestAmountText,minInvestAmountNum,payText,memberBalance,TextViewAverageInvestAmount;
	private LinearLayout LayoutAverageInvestAmount;
	private EditText payEditText;
	private Button rechargeBtn;
	private ProgressDialogCustom progressDialog;
	private Toast toast;
	/**
	 * isCopy decides the mode everywhere; sAmount is refreshed by calculate on each edit, the
	 * other s-fields are fixed once in initview.
	 */
	private String sAmount, sApr, sPeriod, sPeriodUnit, sRepaymentType, bidId,minInvestAmount,averageInvestAmount,isCopy;
	private Intent intent;
	private DialogWidget mDialogWidget;
	/**
	 * Money amount shown in the pay dialog; if parsing fails the swallowed exception leaves the
	 * previous value in place.
	 */
	private String strInvestAmount="";
	private String message;
	private PostThread mRunable;
	private Handler mHandler;
	public MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_invest);
		// Views must be bound before listeners are attached, and handle() must create mHandler
		// before onResume starts the balance request.
		initview();
		handle();
		setViewOnclickListener();
	}

	// 绑定id
	private void initview() {
		// 获取全局变量
		application = (MyApplication) getApplicationContext();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button) findViewById(R.id.backBtn);
		investBtn = (Button) findViewById(R.id.investBtn);
		payEditText = (EditText) findViewById(R.id.payEdit);
		prodTitle = (TextView) findViewById(R.id.prodTitle);
		prodAmount = (TextView) findViewById(R.id.prodAmount);
		prodPeriod = (TextView) findViewById(R.id.prodPeriod);
		prodPeriodUnit = (TextView) findViewById(R.id.prodPeriodUnit);
		prodRate = (TextView) findViewById(R.id.prodRate);
		prodNeedAmount = (TextView) findViewById(R.id.prodNeedAmount);
		profit = (TextView) findViewById(R.id.profit);
		minInvestAmountText=(TextView)findViewById(R.id.minInvestAmountText);
		minInvestAmountNum=(TextView)findViewById(R.id.minInvestAmountNum);
		payText=(TextView)findViewById(R.id.payText);
		memberBalance=(TextView)findViewById(R.id.memberBalance);
		TextViewAverageInvestAmount=(TextView)findViewById(R.id.TextViewAverageInvestAmount);
		LayoutAverageInvestAmount=(LinearLayout)findViewById(R.id.LayoutAverageInvestAmount);
		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);

		// 获取intent对象
		intent = getIntent();

		// 获取intent对象中的参数
		prodTitle.setText(intent.getStringExtra("prodTitle"));
		prodAmount.setText(intent.getStringExtra("prodAmount"));
		prodPeriod.setText(intent.getStringExtra("prodPeriod"));
		prodPeriodUnit.setText(intent.getStringExtra("prodPeriodUnit"));
		prodRate.setText(intent.getStringExtra("prodRate"));
		prodNeedAmount.setText(intent.getStringExtra("prodNeedAmount"));
		bidId=intent.getStringExtra("bidId");
		minInvestAmount=intent.getStringExtra("minInvestAmount");
		averageInvestAmount=intent.getStringExtra("averageInvestAmount");
		TextViewAverageInvestAmount.setText(averageInvestAmount+"元");
		isCopy=intent.getStringExtra("isCopy");
		// Only the exact string "true" selects share mode; null or any other value falls to money
		// mode.
		if("true".equals(isCopy)){
			minInvestAmountText.setText("最多可购买份数：");
			// In share mode both the remaining amount and the per-share amount must parse as
			// numbers, or Double.valueOf throws here.
			Double dProdNeedAmount = Double.valueOf(intent.getStringExtra("prodNeedAmount"));
			dAverageInvestAmount=Double.valueOf(averageInvestAmount);
			// Maximum shares is the remaining amount over the per-share amount, rounded down to whole
			// shares that can be bought: 1000 / 400 shows "2份".
			minInvestAmountNum.setText(String.format("%.0f",Math.floor(dProdNeedAmount/dAverageInvestAmount))+"份");
			payText.setText("投资份数：");
			LayoutAverageInvestAmount.setVisibility(View.VISIBLE);
		}else{
			minInvestAmountText.setText("最低可投金额：");
			minInvestAmountNum.setText(minInvestAmount+"元");
			payText.setText("投资金额：");
			LayoutAverageInvestAmount.setVisibility(View.GONE);
		}
		
		sRepaymentType = intent.getStringExtra("prodRepaymentType");
		// A missing extra leaves the TextView empty, so these strings come back as "" rather than
		// null and calculate reports the matching error.
		sApr = prodRate.getText().toString();
		sPeriod = prodPeriod.getText().toString();
		sPeriodUnit = prodPeriodUnit.getText().toString();
		
	}

	// 设置监听
	private void setViewOnclickListener() {
		EditChangedListener editchangedlistener = new EditChangedListener();
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		investBtn.setOnClickListener(viewOnClickListener);
		rechargeBtn.setOnClickListener(viewOnClickListener);
		payEditText.addTextChangedListener(editchangedlistener);
	}

	/**
	 * Builds the pay dialog's content view for the current input; in share mode the shown amount
	 * is count times per-share, e.g. 2 × 500 gives "1000.0".
	 */
	protected View getDecorViewDialog() {
		try{
			if("true".equals(isCopy)){
				strInvestAmount = String.valueOf(Double.parseDouble(payEditText.getText().toString())*dAverageInvestAmount);
			}else{
				strInvestAmount = payEditText.getText().toString();
			}
		}catch(Exception e){}
		return PayPasswordView.getInstance().getDecorView(strInvestAmount,ProductInvestActivity.this, new PayPasswordView.OnPayListener() {
			
			
			@Override
			public void onSurePay(String psw) {
				// The dialog is dismissed and dropped before the request starts, so only the
				// progress dialog stays on screen.
				mDialogWidget.dismiss();
				mDialogWidget = null;
				thread(psw);
			}
			
			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				toast.setText("交易已取消");
				toast.show();
			}
		});
	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.backBtn:
				finish();
				break;
			// 充值
			case R.id.rechargeBtn:
				// Reuses the intent field; the launch extras were already copied into views and
				// fields by initview.
				intent = new Intent(ProductInvestActivity.this,RechargeActivity.class);
				startActivity(intent);
				break;
			// 投资
			case R.id.investBtn:
				// Empty text, or text that is no number such as a lone ".", leaves dPay null and is refused.
				Double dPay = null;
				try{
					dPay = Double.parseDouble(payEditText.getText().toString());
				}catch(NumberFormatException e){}
				// Zero is refused with the same message as empty input.
				if(dPay == null||(dPay<= 0)){
					toast.setText("请填写投资数额");
					toast.show();
				}else{
					// The remaining amount is read back from its displayed text; at or below zero
					// the product is full and no pay dialog opens.
					if(Double.parseDouble(prodNeedAmount.getText().toString())<= 0){
						toast.setText("投资金额已满");
						toast.show();
					}else{
						// The widget is kept in mDialogWidget so the pay callbacks can dismiss it.
						mDialogWidget = new DialogWidget(ProductInvestActivity.this, getDecorViewDialog());
						mDialogWidget.show();
						}
			}
				break;
			}
		}
	}

	// EditText监听
	private class EditChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Recomputes the profit on every keystroke; the returned error text is only logged,
			// never shown.
			message = calculate();
			Log.e("ProductInvestActivity_profit", message);
		}

	}
	
	/**
	 * msg.obj must be a String; "FailConnect" marks a failed connection, anything else is parsed
	 * as JSON.
	 */
	void handle(){
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that lands after finish() would touch a closing screen, so it is
				// dropped.
				if (isFinishing()) return;
				JSONObject object=null;
				String result=(String)msg.obj;
				if(result.equals("FailConnect")){
					toast.setText("服务器连接失败");
					toast.show();
				}else{
				try {
					object=JSON.parseObject(result);
				} catch (Exception e) {
					// A body that is not JSON leaves object null and is only logged.
					object=null;
				}
				if(object!=null){
					String status=object.getString("status");
					// Status "1" means success; any other status shows the server's "message"
					// text.
					if("1".equals(status)){
						// The "object" field holds a JSON string that is parsed a second time.
						JSONObject map=JSON.parseObject(object.getString("object"));
						if(map!=null){
							if("confirmInvest".equals(map.getString("method"))){
									intent = new Intent(ProductInvestActivity.this,InvestSuccessActivity.class);
									if("true".equals(isCopy)){
										// The amount passed on is computed the same way as in the
										// pay dialog: share count times per-share amount.
										intent.putExtra("amount",String.valueOf((Double.parseDouble(payEditText.getText().toString()))*dAverageInvestAmount));
									}else{
										intent.putExtra("amount",payEditText.getText().toString());
									}
									intent.putExtra("profit",profit.getText().toString());
									startActivity(intent);					
									// Finishing keeps Back from returning to a form that has
									// already been submitted.
									finish();
							}
							if("getMemberBalance".equals(map.getString("method"))){
								// The balance is shown with two decimals, so "12.5" becomes
								// "12.50".
								memberBalance.setText(String.format("%.2f",Double.parseDouble(map.getString("balance"))));
							}
						}else{
							Log.e("ProductInvestActivity","map出错");
						}
					}else{
						toast.setText(object.getString("message"));
						toast.show();
						Log.e("ProductInvestActivity","status出错");
					}
				}else{
					Log.e("ProductInvestActivity","返回类型出错");
				}
				}
				// Runs for every response that comes while the screen is open, including connection
				// failures and parse errors, so the progress dialog never stays open.
				stopProgressDialog();
			}
		};
	}
	
	/**
	 * Sends the invest request; the progress dialog opened here is closed by the Handler. With no
	 * network only a toast appears. The amount sent is the raw field text.
	 */
	void thread(String psw){
		if(IsNetWork.isNetworkAvailable(ProductInvestActivity.this)){
			startProgressDialog();
			Map<String, String> params=new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			params.put("bidId", bidId);
			params.put("password", psw);
			params.put("amount", payEditText.getText().toString());
			mRunable=new PostThread();
			mRunable.params=params;
			mRunable.handler=mHandler;
			mRunable.url=ProductController.confirmInvest.url;
			new Thread(mRunable).start();
		}else{
			toast.setText("无网络连接");
			toast.show();
		}
	}
	
	/**
	 * Same request pattern as thread; mRunable always points at the latest request.
	 */
	void threadGetBalance(){
		if(IsNetWork.isNetworkAvailable(ProductInvestActivity.this)){
			startProgressDialog();
			Map<String, String> params=new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			mRunable=new PostThread();
			mRunable.params=params;
			mRunable.handler=mHandler;
			mRunable.url=MemberController.GetMemberBalance.url;
			new Thread(mRunable).start();
		}else{
			toast.setText("无网络连接");
			toast.show();
		}
	}

	// 计算盈利
	String calculate() {
		Double dMoney,dUsedMoney,dIntent,dMonRate,dDayRate,dMonInstPay;
		Integer intPeriod;
		String message = "";
		// 获取借款金额、 年利率、 借款期限、 借款期限单位、 还款方式
		
		sAmount = payEditText.getText().toString();

		// 判断空
		dMoney=0.00;
		dUsedMoney=0.00;
		dIntent = 0.00;
		if (sAmount != null && sAmount.length() == 0) {
			message = "借款金额有误";
			profit.setText("0.0");
		} else if (sApr != null&& sApr.length() == 0) {
			message = "年利率有误";
		} else if (sPeriod != null&& sPeriod.length() == 0) {
			message = "借款期限有误";
		} else if (sPeriodUnit != null && sPeriodUnit.length() == 0) {
			message = "借款期限单位有误";
		} else if (sRepaymentType != null && sRepaymentType.length() == 0) {
			message = "还款方式有误";
		} else {
			dUsedMoney=0.00;
			// In share mode the field holds a share count, so money is shares times the per-share
			// amount: 3 × 100 = 300. Text that is no number, such as a lone ".", counts as no amount.
			try{
				if("true".equals(isCopy)){
					dMoney=Double.parseDouble(sAmount)*dAverageInvestAmount;
				}else{
				dMoney = Double.parseDouble(sAmount);
				}
			}catch(NumberFormatException e){
				message = "借款金额有误";
				profit.setText("0.0");
				return message;
			}
			// 将字符串转换为double或int类型
			dDayRate = Double.parseDouble(sApr);
			intPeriod = Integer.valueOf(sPeriod);
			// The annual percentage becomes a monthly fraction: 12 gives 0.01.
			dMonRate = Double.valueOf(dDayRate / 1200);
			// 按日计息
			if (sPeriodUnit.equals("日")) {
				// Daily rate uses a 360-day year. The total is principal plus principal × rate ×
				// days: 1000 at 12 for 30 days gives 1000 + 10 = 1010.
				dDayRate = dDayRate / 36000;
				dIntent = dMoney //本金
						+ Arith.mul(Arith.mul(dDayRate, dMoney),intPeriod);
 			} else {
				// 将年转换成月
				if (sPeriodUnit.equals("年")) {
					// Years are converted to months, so 2 years gives 24.
					intPeriod = intPeriod * 12;
				}
				// 计算本息合计
				if (sRepaymentType.equals("按月还款、等额本息")) {
					// Equal-installment payment M·r·(1+r)^n / ((1+r)^n − 1). For 1000 at 0.01 over
					// 12 months the payment is about 88.85 and the total 1066.19.
					dMonInstPay = (Arith.mul(dMoney, dMonRate) * Math.pow((1 + dMonRate),
							intPeriod))
							/ (Math.pow((1 + dMonRate), intPeriod) - 1);// 每月还款金额
					dIntent= Arith.round(Arith.mul(dMonInstPay, intPeriod), 2);
				} else if (sRepaymentType.equals("按月付息、到期还本")) {
					// Interest is paid monthly and the principal at the end: 1000 × 0.01 = 10 a
					// month, so 12 months gives 1120.
					dMonInstPay = Arith.mul(dMoney, dMonRate);// 每月还款金额
										dIntent = Arith.add(
							dMoney,
							Arith.mul(dMonInstPay, intPeriod)); //+本金
				} else if (sRepaymentType.equals("一次性还款")) {
					// One-time repayment uses the same simple-interest total as the branch above.
					dMonInstPay = Arith.mul(dMoney, dMonRate);// 每月还款金额
					dIntent = Arith.add(dMoney, Arith.mul(dMonInstPay, intPeriod)); //+本金
				}
			}
			// A repayment type matching no branch leaves dIntent at 0, so "0.00" is shown.
			profit.setText(String.format("%.2f", dIntent));
		}

		return message;
	}
	
	/**
	 * The dialog is created lazily and cannot be closed by an outside touch.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialogCustom
					.createDialog(ProductInvestActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Setting it to null makes the next start build a fresh dialog.
			progressDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns, e.g. after recharging, so the shown balance is
		// refreshed.
		threadGetBalance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRunable!=null){
			// Pending replies are cleared so the Handler does not run after destruction; this is
			// done only once a request has been started.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast!=null){
			toast.cancel();
		}
	}

}
