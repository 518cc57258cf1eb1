/*
 * Shows the home tab: an auto-scrolling image banner and a card for one featured loan product.
 * thread() posts currPage=1 to the HotBid URL on a background PostThread, and its result string
 * arrives at mHandler. handleMessage parses the JSON, refills the banner lists, sets the card's
 * texts and progress, and stores bidId and preReleaseTime for the invest button. handle() must run
 * before thread() because the request takes mHandler when it is built. A request is sent when the
 * view is created and again on every onResume.
 */
package com.cynelin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.Constants;
import com.cynelin.controller.ProductController;
import com.cynelin.PostThread;
import com.cynelin.activity.product.ProductDetailActivity;
import com.cynelin.hry.MainActivity;
import com.cynelin.hry.R;
import com.cynelin.tool.banner.CircleFlowIndicator;
import com.cynelin.tool.banner.ImagePagerAdapter;
import com.cynelin.tool.banner.ViewFlow;
import com.cynelin.tool.network.IsNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fragment1 extends Fragment {

	private View view;
	// 广告列表
	private ViewFlow mViewFlow;
	private ImagePagerAdapter imagePagerAdapter;
	private CircleFlowIndicator mFlowIndicator;
	private PostThread mRunable;
	private Handler mHandler;
	private String bidId;
	Intent intent;
	private TextView productTitle, productPeriod, productRate, productAmount,
			productBuyStyle, prodLoanSchedule, guaranteeName;
	private RelativeLayout loadingShadeLayout, isGuaranteeLayout;
	private ProgressBar productProgressBarF1;
	private Button investBtn;
	private Toast toast;
	private FrameLayout advertisement;
	/**
	 * Non-null only when the last loaded bid has a preReleaseTime; it then keeps the invest button
	 * from opening the detail page.
	 */
	private String preReleaseTime;
	/**
	 * imageUrlList, linkUrlArray and titleList are parallel by index and are passed together to
	 * ImagePagerAdapter.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	ArrayList<String> linkUrlArray = new ArrayList<String>();
	ArrayList<String> titleList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment1, null);
		initView();
		handle();
		thread();
		setViewOnclickListener();
		return view;
	}

	private void initView() {
		// One Toast is reused through setText, so repeated taps replace the message instead of
		// queueing new toasts.
		toast = Toast.makeText(getActivity().getApplicationContext(), "",
				Toast.LENGTH_SHORT);
		mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		mViewFlow.setviewpager(MainActivity.viewPager);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		advertisement = (FrameLayout) view.findViewById(R.id.advertisement);
		// The banner frame spans the screen width at half that height, e.g. 1080 px wide gives
		// 1080 x 540.
		LinearLayout.LayoutParams adv = new LinearLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels * 1 / 2);
		advertisement.setLayoutParams(adv);
		advertisement.setPadding(10, 10, 10, 10);
		mFlowIndicator = (CircleFlowIndicator) view
				.findViewById(R.id.viewflowindic);
		investBtn = (Button) view.findViewById(R.id.investBtn);
		loadingShadeLayout = (RelativeLayout) view
				.findViewById(R.id.loadingShadeLayout);
		productRate = (TextView) view.findViewById(R.id.productRate);
		productBuyStyle = (TextView) view.findViewById(R.id.productBuyStyle);
		productPeriod = (TextView) view.findViewById(R.id.productPeriod);
		productTitle = (TextView) view.findViewById(R.id.productTitle);
		productAmount = (TextView) view.findViewById(R.id.productAmount);
		productProgressBarF1 = (ProgressBar) view
				.findViewById(R.id.productProgressBarF1);
		prodLoanSchedule = (TextView) view.findViewById(R.id.prodLoanSchedule);
		isGuaranteeLayout = (RelativeLayout) view
				.findViewById(R.id.isGuaranteeLayout);
		guaranteeName = (TextView) view.findViewById(R.id.guaranteeName);
	}

	void handle() {
		// Created on the main thread in onCreateView, so replies from the worker thread are
		// handled on the main thread, where views may be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The reply can arrive after the fragment has been detached; handling stops then
				// instead of updating views with no host activity.
				if (!isAdded()) return;
				String result=(String) msg.obj;
				// msg.obj is the string from PostThread. "FailConnect" is ignored entirely, and
				// text that fails to parse as JSON leaves object null.
				if(!result.equals("FailConnect")){
					JSONObject object=null;
					try{
						object=JSON.parseObject(result);
					}catch (Exception e) {
					}
					if(object!=null){
						String status=object.getString("status");
						if("1".equals(status)){
							JSONObject map=JSON.parseObject(object.getString("object"));
							if(map!=null){
								if("hotBid".equals(map.getString("method"))){
									JSONArray bannerList=JSON.parseArray(map.getString("bannerList"));
									if(bannerList!=null){
										if(bannerList.size()!=0){
											// The lists are emptied before refilling, so a
											// repeated response does not append duplicates.
											imageUrlList.clear();
											linkUrlArray.clear();
											titleList.clear();
											for(int i=0;i<bannerList.size();i++){
												JSONObject banner=(JSONObject)bannerList.get(i);
												imageUrlList.add(Constants.ROOT_IP+banner.getString("imageFileName"));
												// A missing url becomes an empty string, so
												// linkUrlArray stays index-aligned with
												// imageUrlList.
												if(banner.getString("url")!=null){
													linkUrlArray.add(banner.getString("url"));
												}else{
													linkUrlArray.add("");
												}
												// Titles are 1-based positions, e.g. three banners
												// give "1", "2", "3".
												titleList.add(String.valueOf(i+1));
											}
											initBanner(imageUrlList);
										}else{
											Log.e("Fragment1", "没有广告图");
										}
									}
									JSONObject bidInfo=JSON.parseObject(map.getString("bid"));
									preReleaseTime=bidInfo.getString("preReleaseTime");
									bidId=bidInfo.getString("bidId");
									productTitle.setText(bidInfo
											.getString("title"));
									// The amount is shown without decimals, e.g. "15000.4" becomes
									// "￥ 15000".
									productAmount.setText("￥ "
											+ String.format(
													"%.0f",
													Double.parseDouble(bidInfo.getString("amount"))));
									productPeriod.setText(bidInfo
											.getString("period")
											+ bidInfo.getString("periodUnit"));
									productRate.setText(bidInfo
											.getString("apr") + "%");
									prodLoanSchedule.setText(bidInfo
											.getString("loanSchedule") + "%");
									// Rounds the percentage to the nearest whole number, e.g.
									// "66.7" becomes 67, which the ProgressBar takes as its
									// progress value.
									Integer progress = Integer
											.parseInt(String.valueOf(Math.round(Double
													.parseDouble(bidInfo
															.getString("loanSchedule")))));
									productProgressBarF1
											.setProgress(progress);
									if ("true".equals(bidInfo
											.getString("isGuarantee"))) {
										isGuaranteeLayout
												.setVisibility(View.VISIBLE);
									} else {
										isGuaranteeLayout
												.setVisibility(View.INVISIBLE);
									}
									guaranteeName.setText(bidInfo
											.getString("guaranteeName"));
									productBuyStyle.setText(bidInfo.getString("repaymentType"));
									// The loading shade is hidden only after a successful hotBid
									// parse, so it stays visible on any failure.
									loadingShadeLayout.setVisibility(View.GONE);
								}
								Log.e("Fragment1", "success");
							}else{
								Log.e("Fragment1", "map出错");
							}
						}else{
							Log.e("Fragment1", "status出错");
						}
					}else{
						Log.e("Fragment1", result);
						// Only a timeout sends a fresh request; there is no retry count, so
						// repeated timeouts keep resending.
						if("ConnectionTimeout".equals(result)){
							thread();
						}
					}
				}
			};
		};
	}

	/**
	 * 按钮的点击事件<br />
	 */
	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		investBtn.setOnClickListener(viewOnClickListener);
	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.investBtn:
				// bidId is null until a response loads, so taps before then do nothing; a bid with
				// a preReleaseTime shows a notice instead of the detail page.
				if(bidId!=null){
					if(preReleaseTime!=null){
						toast.setText("预发布中");
						toast.show();
					}else{
						intent = new Intent(getActivity(),
								ProductDetailActivity.class);
						intent.putExtra("bidId", bidId);
						startActivity(intent);
					}
				}
				break;
			}
		}
	}

	public void thread() {
		// 是否有可用的网络
		if (IsNetWork.isNetworkAvailable(getActivity())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("currPage", "1");
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url=ProductController.HotBid.url;
			new Thread(mRunable).start();
		}
	}

	/**
	 * Fills the banner lists with fixed entries and builds the banner; it appends without
	 * clearing, and initBanner does nothing if an adapter already exists.
	 */
	public void createads() {

		imageUrlList.add("http://www.lender.example/resources/images/mobile/banner_one.jpg");
		imageUrlList.add("http://www.lender.example/resources/images/mobile/banner_two.jpg");
		imageUrlList.add("http://www.lender.example/resources/images/mobile/banner_three.jpg");

		linkUrlArray.add("http://www.baidu.com");
		linkUrlArray.add("http://www.baidu.com");
		linkUrlArray.add("http://www.baidu.com");
		titleList.add("1");
		titleList.add("2");
		titleList.add("3");
		initBanner(imageUrlList);
	}

	// 初始化广告条
	private void initBanner(ArrayList<String> imageUrlList) {
		// Only the first call sets up the adapter, indicator and auto-scroll timer; later calls
		// with refreshed lists leave that setup in place.
		if (imagePagerAdapter == null) {
			imagePagerAdapter = new ImagePagerAdapter(getActivity(),
					imageUrlList, linkUrlArray, titleList)
					.setInfiniteLoop(true);
			mViewFlow.setAdapter(imagePagerAdapter);
			mViewFlow.setmSideBuffer(imageUrlList.size());// 实际图片张数
			mViewFlow.setFlowIndicator(mFlowIndicator);
			mViewFlow.setTimeSpan(3000);
			// Starts at a large multiple of the image count so the looping banner can scroll
			// either way from the first image, e.g. 3 images start at 3000, and 3000 % 3 = 0.
			mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
			mViewFlow.startAutoFlowTimer();// 启动自动播放
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the product each time the fragment resumes, on top of the request sent from
		// onCreateView.
		thread();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
