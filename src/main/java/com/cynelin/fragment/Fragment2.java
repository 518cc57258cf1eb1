/*
 * Shows a paged product list that supports pull-to-refresh and load-more. It sends currPage and
 * pageSize to the InvestHome URL on a background PostThread. The reply comes back to mHandler as a
 * String and is parsed there. Matching rows are appended to mDatas as Bean rows, and currPage is
 * advanced after each non-empty page. The refresh and load-more listeners wait one second on the
 * main thread and then call thread() again. Tapping a row opens the detail screen, but only for
 * items that are not pre-release.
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
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.ProductController;
import com.cynelin.PostThread;
import com.cynelin.activity.product.ProductAdapter;
import com.cynelin.activity.product.ProductDetailActivity;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.listview.Bean;
import com.cynelin.tool.listview.ViewHolder;
import com.cynelin.tool.network.IsNetWork;
import com.cynelin.tool.pullable.PullToRefreshLayout;
import com.cynelin.tool.pullable.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing OnLoadListener lets productList call onLoad when the user asks for more rows.
 */
public class Fragment2 extends Fragment implements PullableListView.OnLoadListener {
	
	public MyApplication application;

	private View view; 
	private Toast toast;
	
	private Bean bean;
	/**
	 * Backing list shared with mAdapter; every change is followed by notifyDataSetChanged so the
	 * list view stays in step.
	 */
	private List<Bean> mDatas = new ArrayList<Bean>();
	private ProductAdapter<Bean> mAdapter;

	private PullableListView productList;
	
	private ProgressDialogCustom progressDialog;
	
	private Handler mHandler;
	private PostThread mRunable;
	private Intent intent;
	/**
	 * 列表当前页数
	 */
	private Integer currPage = 1;
	/**
	 * 列表每页条数
	 */
	private Integer pageSize = 20;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment2, null);
		initView();
		// handle() must run before thread(), because thread() copies mHandler into the runnable;
		// reversed, the reply would have no handler to reach.
		handle();
		thread();
		setViewOnclickListener();
		return view;
	}

	private void initView() {
		// One Toast instance is reused, so each message is setText then show, and onPause can
		// cancel it.
		toast = Toast.makeText(getActivity().getApplicationContext(), "" ,Toast.LENGTH_SHORT);
		application = (MyApplication) getActivity().getApplicationContext();
		intent = new Intent(getActivity(),ProductDetailActivity.class);
		
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshable_view);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Delays the refresh by 1000 ms on the main thread. refreshFinish is reported
				// right after the request starts, not when the reply arrives.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							// Resetting to page 1 makes the reply handler clear mDatas before
							// appending, so a refresh replaces the list instead of extending it.
							currPage = 1;
							startProgressDialog();
							thread();
						} catch (Exception e) {
							Log.e("ERROR","listview刷新出错");
						}
						// Re-enables load-more, which an earlier empty page may have switched off.
						productList.setHasMoreData(true);
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 1000);
			}
		});

		productList = (PullableListView) view.findViewById(R.id.productList);
		// convert copies the ten Bean texts into item_product views in constructor order; text8
		// (the bid id) and text6 (pre-release time) are also read on click.
		productList.setAdapter(mAdapter = new ProductAdapter<Bean>(getActivity().getApplicationContext(), mDatas, R.layout.item_product) {
			@Override
			public void convert(ViewHolder helper, Bean item) {
				helper.setText(R.id.prodTitle, item.getText1());
				helper.setText(R.id.prodAmount, item.getText2());
				helper.setText(R.id.prodPeriod, item.getText3());
				helper.setText(R.id.prodRate, item.getText4());
				helper.setText(R.id.isGuarantee, item.getText5());
				helper.setText(R.id.preReleaseTime, item.getText6());
				helper.setText(R.id.loanSchedule, item.getText7());
				helper.setText(R.id.productId, item.getText8());
				helper.setText(R.id.prodPeriodUnit, item.getText9());
				helper.setText(R.id.guaranteeName, item.getText10());
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	void handle(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Drops replies that arrive after the fragment has left its activity, since the
				// views and toast belong to it.
				if (!isAdded()) return;
				String result = (String) msg.obj;
				JSONObject jsonObject = null;
				// The "FailConnect" result skips parsing entirely, but the progress dialog is
				// still dismissed at the end.
				if(!result.equals("FailConnect")){
					try {
						jsonObject = JSON.parseObject(result);
					} catch (Exception e) {
					}
					
					if(jsonObject != null){
						String status = jsonObject.getString("status");
						if("1".equals(status)){
							JSONObject map = JSON.parseObject(jsonObject.getString("object"));
							// Clearing happens before the page check below, so any reply received
							// while currPage is 1 empties the list.
							if(currPage == 1){
								mDatas.clear();
								mAdapter.notifyDataSetChanged();
							}
							if(map != null){
								// A reply is only used if its currPage equals the local one. For
								// example, a page-2 reply that arrives after a refresh reset
								// currPage to 1 is ignored.
								if(String.valueOf(currPage).equals(map.getString("currPage"))){
									JSONArray listBid = JSON.parseArray(map.getString("listBid"));
									if(listBid.size() != 0){
										JSONObject p = null;
										for (Object object : listBid) {
											p = (JSONObject) object;
											// Amount is rounded to a whole number, e.g. "12345.6"
											// becomes "12346".
											ReadData(
													p.getString("title"),
													String.format("%.0f", Double.parseDouble(p.getString("amount"))),
													p.getString("period"),
													p.getString("apr"),
													p.getString("isGuarantee"),
													p.getString("preReleaseTime"),
													p.getString("loanSchedule"),
													p.getString("bidId"),
													p.getString("periodUnit"),
													p.getString("guaranteeName")
													);
										}
										// Advances only after a non-empty page, so the next
										// load-more asks for the following page.
										currPage ++;
									}else{
										// An empty page means the server has no more rows, so
										// load-more is turned off until the next refresh.
										productList.setHasMoreData(false);
									}			
								}
								Log.e("Fragment2", "success");
							}else{
								Log.e("Fragment2", "map出错");
							}
						}else{
							Log.e("Fragment2", "status出错");
							Log.e("Fragment2_message", jsonObject.getString("message"));
						}
					}else{
						Log.e("Fragment2",result);
						if("ConnectionTimeout".equals(result)){
							toast.setText("连接超时");
							toast.show();
						}
					}		
				}
				// Runs for every reply the fragment is attached for, including failures, so the
				// dialog never stays up after a response.
				stopProgressDialog();
			}
		};
	}
	
	private void setViewOnclickListener() {
		productList.setOnItemClickListener(new ListItemClickListener());
		productList.setOnLoadListener(this);
	}
	
	public void ReadData(String title,String amount,String period,String apr,
			             String isGuarantee,String preReleaseTime,String loanSchedule,
			             String productId,String periodUnit,String guaranteeName){
		// "NONE" marks an item with no pre-release time; the click listener uses it to decide
		// whether the item may be opened.
		if(preReleaseTime == null){
			preReleaseTime = "NONE";
		}
		bean = new Bean(title,amount,period,apr,isGuarantee,preReleaseTime,loanSchedule,productId,periodUnit,guaranteeName);
		mDatas.add(bean);
		mAdapter.notifyDataSetChanged();
	}
	
	public void thread(){
		// Without a network no request is sent, so the dialog is dismissed here instead of in the
		// reply handler.
		if(IsNetWork.isNetworkAvailable(getActivity())){
			Map<String, String> params = new HashMap<String, String>();
			params.put("currPage", String.valueOf(currPage));
			params.put("pageSize", String.valueOf(pageSize));

			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = ProductController.InvestHome.url;
		     
	     	// Runs the POST off the main thread; its result is delivered through mHandler.
	     	new Thread(mRunable).start();
	  	}else{
	  	  	toast.setText("无网络连接");
	 		toast.show();
	 		stopProgressDialog();
	  	}
	}

	@Override
	public void onLoad(final PullableListView pullableListView) {
		// Waits one second, then requests the next page. finishLoading is called as soon as the
		// request starts.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isAdded()) return;
				thread();
				pullableListView.finishLoading();
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	private void startProgressDialog(){
        // The dialog is created lazily because stopProgressDialog discards it; each show after a
        // stop builds a new one.
        if (progressDialog == null){
            progressDialog = ProgressDialogCustom.createDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }
	
	private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
	
	private class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only items whose pre-release time was null (stored as "NONE") open the detail
			// screen, with their bid id as the "bidId" extra; other items only show a toast.
			if("NONE".equals(mDatas.get(position).getText6())){
				intent.putExtra("bidId", mDatas.get(position).getText8());
				startActivity(intent);
			}else{
				toast.setText("预发布中");
				toast.show();
			}
		}
	}
	
    @Override
    public void onPause() {
        super.onPause();
        if(mRunable != null){
        	// Guarded by mRunable so it only runs once a request has been started.
        	mHandler.removeCallbacks(mRunable);
        }
        toast.cancel();
    }
	
    @Override
	public void onDestroy() {
		super.onDestroy();
		if(mRunable != null){
			// Removes every pending message and callback on mHandler, so no queued reply is
			// handled after destruction.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
    
}
