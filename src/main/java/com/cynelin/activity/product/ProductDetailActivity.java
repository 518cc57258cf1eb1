package com.cynelin.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.PostThread;
import com.cynelin.activity.member.LoginActivity;
import com.cynelin.controller.ProductController;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目详情
 */
public class ProductDetailActivity extends Activity {
	public MyApplication application;
	private ProgressDialogCustom progressDialog;
	private Handler mHandler;
	private PostThread mRunable;
	private Toast toast;
	private Intent intent;

	private Button backBtn, investBtn, guaranteeBtn;
	private TextView prodTitle, prodRate, prodPeriod, prodAmount, prodNeedAmount,
			prodLoanSchedule, prodRepaymentType, minInvestAmountText, guaranteeName;
	private ProgressBar prodProgressBar;
	private RelativeLayout guaranteeLayout;
	private String bidId;
	private JSONObject bid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		initview();
		handle();
		setViewOnclickListener();
	}

	private void initview() {
		application = (MyApplication) getApplicationContext();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button) findViewById(R.id.backBtn);
		investBtn = (Button) findViewById(R.id.investBtn);
		guaranteeBtn = (Button) findViewById(R.id.guaranteeBtn);
		prodTitle = (TextView) findViewById(R.id.prodTitle);
		prodRate = (TextView) findViewById(R.id.prodRate);
		prodPeriod = (TextView) findViewById(R.id.prodPeriod);
		prodAmount = (TextView) findViewById(R.id.prodAmount);
		prodNeedAmount = (TextView) findViewById(R.id.prodNeedAmount);
		prodLoanSchedule = (TextView) findViewById(R.id.prodLoanSchedule);
		prodRepaymentType = (TextView) findViewById(R.id.prodRepaymentType);
		minInvestAmountText = (TextView) findViewById(R.id.minInvestAmountText);
		guaranteeName = (TextView) findViewById(R.id.guaranteeName);
		prodProgressBar = (ProgressBar) findViewById(R.id.prodProgressBar);
		guaranteeLayout = (RelativeLayout) findViewById(R.id.guaranteeLayout);
		bidId = getIntent().getStringExtra("bidId");
	}

	private void setViewOnclickListener() {
		ViewOnClickListener listener = new ViewOnClickListener();
		backBtn.setOnClickListener(listener);
		investBtn.setOnClickListener(listener);
		guaranteeBtn.setOnClickListener(listener);
	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.guaranteeBtn:
				intent = new Intent(ProductDetailActivity.this, GuaranteeActivity.class);
				intent.putExtra("bidId", bidId);
				startActivity(intent);
				break;
			case R.id.investBtn:
				if (bid == null) {
					break;
				}
				if (!Boolean.TRUE.equals(application.getLoginStation())) {
					toast.setText("请先登录");
					toast.show();
					startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
				} else if (bid.getString("preReleaseTime") != null) {
					toast.setText("预发布中");
					toast.show();
				} else {
					intent = new Intent(ProductDetailActivity.this, ProductInvestActivity.class);
					intent.putExtra("prodTitle", bid.getString("title"));
					intent.putExtra("prodAmount", bid.getString("amount"));
					intent.putExtra("prodPeriod", bid.getString("period"));
					intent.putExtra("prodPeriodUnit", bid.getString("periodUnit"));
					intent.putExtra("prodRate", bid.getString("apr"));
					intent.putExtra("prodNeedAmount", bid.getString("needAmount"));
					intent.putExtra("prodRepaymentType", bid.getString("repaymentType"));
					intent.putExtra("bidId", bidId);
					intent.putExtra("minInvestAmount", bid.getString("minInvestAmount"));
					intent.putExtra("averageInvestAmount", bid.getString("averageInvestAmount"));
					intent.putExtra("isCopy", bid.getString("isCopy"));
					startActivity(intent);
				}
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	void handle() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = (String) msg.obj;
				JSONObject object = null;
				if (result.equals("FailConnect")) {
					toast.setText("服务器连接失败");
					toast.show();
				} else {
					try {
						object = JSON.parseObject(result);
					} catch (Exception e) {
					}
					if (object != null) {
						if ("1".equals(object.getString("status"))) {
							JSONObject map = JSON.parseObject(object.getString("object"));
							if (map != null && "productDetail".equals(map.getString("method"))) {
								bid = JSON.parseObject(map.getString("bid"));
								showBid();
							} else {
								Log.e("ProductDetailActivity", "map出错");
							}
						} else {
							toast.setText(object.getString("message"));
							toast.show();
							Log.e("ProductDetailActivity", "status出错");
						}
					} else {
						Log.e("ProductDetailActivity", "返回类型出错");
					}
				}
				stopProgressDialog();
			}
		};
	}

	private void showBid() {
		prodTitle.setText(bid.getString("title"));
		prodRate.setText(bid.getString("apr") + "%");
		prodPeriod.setText(bid.getString("period") + bid.getString("periodUnit"));
		prodAmount.setText(String.format("%.0f", bid.getDouble("amount")) + "元");
		prodNeedAmount.setText(String.format("%.2f", bid.getDouble("needAmount")) + "元");
		prodLoanSchedule.setText(bid.getString("loanSchedule") + "%");
		prodProgressBar.setProgress((int) Math.round(bid.getDouble("loanSchedule")));
		prodRepaymentType.setText(bid.getString("repaymentType"));
		if ("true".equals(bid.getString("isCopy"))) {
			minInvestAmountText.setText("每份金额：" + bid.getString("averageInvestAmount") + "元");
		} else {
			minInvestAmountText.setText("最低可投：" + bid.getString("minInvestAmount") + "元");
		}
		if ("true".equals(bid.getString("isGuarantee"))) {
			guaranteeLayout.setVisibility(View.VISIBLE);
			guaranteeName.setText(bid.getString("guaranteeName"));
		} else {
			guaranteeLayout.setVisibility(View.GONE);
		}
		if (bid.getString("preReleaseTime") != null) {
			investBtn.setText("预发布中");
			investBtn.setEnabled(false);
		} else if (bid.getDouble("needAmount") <= 0) {
			investBtn.setText("已满标");
			investBtn.setEnabled(false);
		} else {
			investBtn.setText("立即投资");
			investBtn.setEnabled(true);
		}
	}

	void thread() {
		if (IsNetWork.isNetworkAvailable(this)) {
			startProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put(ProductController.ProductDetail.PARAMS.BIDID, bidId);
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = ProductController.ProductDetail.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setActivity(this);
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
	protected void onResume() {
		super.onResume();
		// 投资回来后剩余金额和进度已变
		thread();
	}

	@Override
	protected void onDestroy() {
		if (mRunable != null) {
			mHandler.removeCallbacks(mRunable);
		}
		if (toast != null) {
			toast.cancel();
		}
		super.onDestroy();
	}
}
