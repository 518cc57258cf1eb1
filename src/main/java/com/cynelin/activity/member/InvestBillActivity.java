/*
 * Shows the member's investment bills as a paged list that can be filtered. onCreate builds the
 * adapter, creates mHandler and requests page 1 with method "0". Each request runs on a PostThread
 * that reports to the current mHandler. mHandler appends the returned rows and advances currPage.
 * Pulling for more calls onLoad, which requests the next page a second later. button1 and button2
 * reset the list to page 1 under filter "0" or "1".
 */
package com.cynelin.activity.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.listview.Bean;
import com.cynelin.tool.listview.CommonAdapter;
import com.cynelin.tool.listview.ViewHolder;
import com.cynelin.tool.network.IsNetWork;
import com.cynelin.tool.pullable.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestBillActivity extends Activity implements PullableListView.OnLoadListener {
	private Button backBtn , button1, button2;

	private Toast toast;
	private Handler mHandler;
	private PostThread mRunable;
	private MyApplication application;
	/**
	 * currPage is the page number both sent with the next request and expected back in the reply.
	 * It starts at 1 and advances only after a non-empty page has been accepted.
	 */
	private Integer currPage;//翻页

	private PullableListView investList;	//获取listview实例	
	private List<Bean> mDatas = new ArrayList<Bean>();//用来存放投资记录的集合
	private CommonAdapter<Bean> mAdapter;//listView数据适配器
	/**
	 * method is the filter value sent to the server, either "0" or "1", chosen by button1 or
	 * button2.
	 */
	private String method;//筛选
	/**
	 * bean holds only the most recently built row. The list itself lives in mDatas.
	 */
	private Bean bean;//存放listView的格式

	private ProgressDialogCustom progressDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investbill);
		initview();
		handle();	
		startProgressDialog();
		thread();
		setViewOnclickListener();
	}

	private void initview() {
		method = "0";
		currPage = 1;
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		application = (MyApplication) getApplicationContext();
		backBtn = (Button) findViewById(R.id.backBtn);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		investList = (PullableListView) findViewById(R.id.investBillList);
		// text1 through text8 fill bidId, title, amount, status, lastRepayTime, profitAll,
		// hasGetProfit and needGetProfit in the same order that ReadData receives them.
		mAdapter = new CommonAdapter<Bean>(getApplicationContext(), mDatas,
				R.layout.item_investbill) {
			@Override
			public void convert(ViewHolder helper, Bean item) {		
				helper.setText(R.id.bidId, item.getText1());
				helper.setText(R.id.title, item.getText2());
				helper.setText(R.id.amount, item.getText3());
				helper.setText(R.id.status, item.getText4());
				helper.setText(R.id.lastRepayTime, item.getText5());
				helper.setText(R.id.profitAll, item.getText6());
				helper.setText(R.id.hasGetProfit, item.getText7());
				helper.setText(R.id.needGetProfit, item.getText8());
			}
		};
		investList.setAdapter(mAdapter);
		
	}

	private void setViewOnclickListener() {
		ViewOnClickListener listener = new ViewOnClickListener();
		backBtn.setOnClickListener(listener);//返回键
		investList.setOnLoadListener(this);//加载更多
		button1.setOnClickListener(listener);//筛选
		button2.setOnClickListener(listener);//筛选
	}
	
	private class ViewOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				startProgressDialog();
				// The rows and currPage are reset before the new request, so its reply is accepted
				// as page 1 of the new filter.
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				method = "0";
				currPage = 1;
				// A previous empty page may have switched load-more off, so a new filter turns it
				// back on.
				investList.setHasMoreData(true);
				handle();//新筛选用新的handler
				thread();
				break;
			case R.id.button2:
				startProgressDialog();
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				method = "1";
				currPage = 1;
				investList.setHasMoreData(true);
				handle();//新筛选用新的handler
				thread();
				break;
			case R.id.backBtn:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void handle() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isFinishing()) return;
				// mHandler is replaced on every filter change, so this identity check drops late
				// replies meant for the previous filter.
				if (this != mHandler) return;//筛选已切换，丢弃旧筛选的回复
				String strreason = (String) msg.obj;
				JSONObject jsonObject = null;
				if (strreason.equals("FailConnect")) {
					toast.setText("服务器连接失败");
					toast.show();
				} else {
					try {
						jsonObject = JSON.parseObject(strreason);
					} catch (Exception e) {
					}
					if (jsonObject != null) {
						
						String strCode = jsonObject.getString("status");
						
						if ("1".equals(strCode)) {
							JSONObject map = JSON.parseObject(jsonObject.getString("object"));
							if (map != null) {
								// For example, with currPage at 3, a second reply that still says
								// page 2 is ignored, so a double load cannot append the same rows
								// twice.
								if (String.valueOf(currPage).equals(map.getString("currPage"))) {//判断是否第n次请求数据，防止出现加载重复
									JSONArray investBillList = JSON.parseArray(map.getString("investBillList"));//获取投标详情实体
									if (investBillList .size() != 0) {
										/* 遍历投标详情 */
										for (Object objectBidInfo : investBillList) {
											JSONObject info = (JSONObject) objectBidInfo;
											ReadData(
												    info.getString("bidId"),
											    	info.getString("title"),
											    	String.format("%.0f",Double.parseDouble(info.getString("amount"))),
											    	info.getString("status"),
											    	info.getString("lastRepayTime"),	
											    	info.getString("profitAll"),
											    	info.getString("hasGetProfit"),
											    	info.getString("needGetProfit")
											    );
										}
										// currPage is incremented once per accepted page, so the
										// next onLoad asks for the following page.
										currPage++;
									}else {
										mAdapter.notifyDataSetChanged();//发现没有数据，结束刷新
										// An empty page ends load-more for this filter until a
										// filter button turns it back on.
										investList.setHasMoreData(false);//更多数据加载完成
									}
								}
							} else {
								Log.e("InvestBillActivity", "map出错");
							}
						} else {
							Log.e("InvestBillActivity", "status出错");
						}
					} else {
						Log.e("InvestBillActivity", "返回类型出错");
					}
				}
				// This is reached for every reply except the two kinds dropped at the top.
				stopProgressDialog();
			}
		};
	}
	
	/**
	 * 网络请求
	 */
	void thread() {
		// Every request sends the current currPage and method, so whatever a button handler resets
		// takes effect in the next call.
		if (IsNetWork.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			params.put("currPage", String.valueOf(currPage));
			params.put("method", method);
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.InvestBill.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}
	/**
	 * 加载listView
	 */
	public void ReadData(String bidId, String title, String amount, String status,
			String lastRepayTime, String profitAll, String hasGetProfit, String needGetProfit) {
		bean = new Bean(bidId, title, amount, status, lastRepayTime, profitAll, hasGetProfit, needGetProfit);//生成列表项
		mDatas.add(bean);//把读到的数据加入链表	
		// The adapter is notified after each row, so the list refreshes once per appended item.
		mAdapter.notifyDataSetChanged();//listView刷新
	}
	
	/**
	 * 列表加载更多功能，延迟一秒请求下一页
	 */
	@Override
	public void onLoad(final PullableListView pullableListView) {
		// The delay handler runs on the main thread. finishLoading is called as soon as the
		// request is dispatched, not when its reply arrives.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				thread();
				pullableListView.finishLoading();//结束刷新
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setActivity(this);		//加入当前activity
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
		super.onDestroy();
		stopProgressDialog();
		if(mRunable!=null)
			mHandler.removeCallbacksAndMessages(null);
		if (toast!=null)
			toast.cancel();		
	}

}
