/*
 * Shows the user's referral figures and a paged list of invited members, and lets the user share
 * an invitation link. Each page is fetched on a PostThread whose reply reaches mHandler on the UI
 * thread. The handler accepts a reply only if its "currPage" equals the page currently awaited. It
 * then appends that page's rows to mDatas, the list backing the adapter, and advances currPage.
 * Pull-to-load calls thread() again through onLoad, and an empty page ends paging.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import java.util.Map;

public class PromotionActivity extends Activity implements PullableListView.OnLoadListener {
	private Button backBtn;
	private Toast toast;
	public MyApplication application;
	private ProgressDialogCustom progressDialog;
	private Handler mHandler;
	private PostThread mRunable;
	/**
	 * One-based number of the next page to request; it moves forward only after a non-empty page
	 * has been added.
	 */
	private Integer currPage = 1;
	private Integer pageSize = 10;
	private TextView promotionNum, investNum, amountSum;
	private Intent intent;
	private PullableListView invitelist;
	/**
	 * The same list instance is given to the adapter, so rows are appended in place and shown
	 * after notifyDataSetChanged.
	 */
	private ArrayList<Bean> mDatas = new ArrayList<Bean>();
	private CommonAdapter<Bean> mAdapter;
	/**
	 * Holds only the most recently added row; every row is also kept in mDatas.
	 */
	private Bean bean;
	private ImageView shareView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);
		initview();
		handle();
		setViewOnclickListener();
		thread();
	}

	private void initview() {
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		application = (MyApplication) getApplicationContext();
		backBtn = (Button) findViewById(R.id.backBtn);
		shareView = (ImageView) findViewById(R.id.shareView);
		promotionNum = (TextView) findViewById(R.id.promotionNum);
		investNum = (TextView) findViewById(R.id.investNum);
		amountSum = (TextView) findViewById(R.id.amountSum);
		invitelist = (PullableListView) findViewById(R.id.promotionList);
		// Each row shows text1..text3 of a Bean, filled by ReadData as time, member name and
		// invest flag.
		invitelist.setAdapter(mAdapter = new CommonAdapter<Bean>(getApplicationContext(), mDatas, R.layout.item_promotion) {
			@Override
			public void convert(ViewHolder helper, Bean item) {
				helper.setText(R.id.textview1, item.getText1());
				helper.setText(R.id.textview2, item.getText2());
				helper.setText(R.id.textview3, item.getText3());
			}
		});
	}

	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		shareView.setOnClickListener(viewOnClickListener);
		// The activity itself receives load-more requests through onLoad.
		invitelist.setOnLoadListener(PromotionActivity.this);
	}

	/***************************************************** handle *****************************************************/
	void handle() {
		mHandler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isFinishing()) return;
				String jsonString = (String) msg.obj;
				JSONObject jsonObject = null;
				if (jsonString.equals("FailConnect")) {
					toast.setText("服务器连接失败");
					toast.show();
				} else {
					try {
						jsonObject = JSON.parseObject(jsonString);
					} catch (Exception e) {
					}
					if (jsonObject != null) {
						String status = jsonObject.getString("status");
						if ("1".equals(status)) {
							JSONObject map = JSON.parseObject(jsonObject.getString("object"));
							if (map != null) {
								// Ignores replies for any page other than the awaited one.
								// Example: with currPage 2, a reply carrying "currPage":"2" is
								// used and currPage becomes 3, while a late reply for page 1 is
								// dropped.
								if ((String.valueOf(currPage)).equals(map.getString("currPage"))) {
									// The three summary figures are overwritten by every accepted
									// page, so they show the latest reply.
									promotionNum.setText(map.getString("promotionNum"));
									investNum.setText(map.getString("investNum"));
									amountSum.setText(map.getString("amountSum"));
									JSONArray carray = JSON.parseArray(map.getString("listPromotion"));
									// An empty page leaves currPage as it is and tells the list
									// there is nothing more to load.
									if(carray.size() != 0){
										for (Object object : carray) {
											JSONObject cobject = (JSONObject) object;
											// Fields map in this order to text1, text2 and text3
											// of the row.
											ReadData(cobject.getString("strTime"),cobject.getString("memberName"),cobject.getString("isInvestMember"));
										}
										currPage++;
									}else{
										invitelist.setHasMoreData(false);
									}
								}
							} else {
								Log.e("PromotionActivity", "map出错");
							}
						} else {
							// A non-success status shows the server's message, but the list and
							// counters stay unchanged.
							toast.setText(jsonObject.getString("message"));
							toast.show();
							Log.e("PromotionActivity", "status出错");
						}
					} else {
						Log.e("PromotionActivity", "返回类型出错");
					}
				}
				// Dismisses the first-page dialog; later pages never open one, so the call does
				// nothing then.
				stopProgressDialog();
			}
		};
	}

	/***************************************************  thread ***************************************************/
	void thread() {
		if (IsNetWork.isNetworkAvailable(this)) {
			// Only the first load shows the blocking dialog; later pages rely on the list's own
			// loading footer.
			if (currPage == 1) {
				startProgressDialog();
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			params.put("currPage", String.valueOf(currPage));
			params.put("pageSize", String.valueOf(pageSize));
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.UserPromotion.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	/**
	 * Notifies the adapter once per appended row, so a page of 10 rows triggers 10 refreshes.
	 */
	private void ReadData(String value1, String value2, String value3) {
		bean = new Bean(value1, value2, value3);
		mDatas.add(bean);
		mAdapter.notifyDataSetChanged();
	}
	/***************************************************  listener  ***************************************************/
	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.shareView:
				showShare();
				break;
			default:
				break;
			}
		}
	}
	/*************************************************  ProgressDialog  *************************************************/
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setActivity(PromotionActivity.this);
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
		if (mRunable != null) {
			// Removes queued page replies so handleMessage can't run after the activity is
			// destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (toast != null) {
			toast.cancel();
		}
		super.onDestroy();
	}

	private void showShare() {
		// The share SDK is initialised on every tap, before the share panel is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("示例金融 好收益 理财改变生活！多点幸福，多点收益！");
		// The invitation code is the signed-in user's mobile number from the application; the same
		// link is used as title link, content link and site link.
		oks.setTitleUrl("http://www.finance-app.example/jrzh/wechat/promotion/promotion"+ "?InvitationCode=" + application.getMobile());
		oks.setText("");
		oks.setImageUrl("http://www.finance-app.example/resources/images/mobile/shareapp_logo.png");
		oks.setUrl("http://www.finance-app.example/jrzh/wechat/promotion/promotion"+ "?InvitationCode=" + application.getMobile());
		oks.setComment("示例金融 好收益 理财改变生活！多点幸福，多点收益！");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.finance-app.example/jrzh/wechat/promotion/promotion"+ "?InvitationCode=" + application.getMobile());
		oks.show(this);
	}

	@Override
	public void onLoad(final PullableListView pullableListView) {
		// A new Handler per pull; after a 1000 ms delay it requests the next page and ends the
		// pull animation right away, without waiting for the reply.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				thread();
				pullableListView.finishLoading();
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}
}
