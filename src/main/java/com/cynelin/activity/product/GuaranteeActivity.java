/*
 * Shows the guarantee institution's details for one product, named by the "bidId" extra. onCreate
 * wires the views and mHandler, then at once posts the id on a background PostThread while a
 * progress dialog shows. The reply fills five text fields and adds two captioned image rows to the
 * list adapter, with each image path passed through urlChange and prefixed with Constants.ROOT_IP.
 * Every handled reply, success or failure, closes the progress dialog.
 */
package com.cynelin.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.Constants;
import com.cynelin.controller.ProductController;
import com.cynelin.PostThread;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;
import com.cynelin.tool.picviewer.imagedemo.ItemEntity;
import com.cynelin.tool.picviewer.imagedemo.ListItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 担保机构Activity
 */
public class GuaranteeActivity extends Activity {
	private ProgressDialogCustom progressDialog;//显示进度
	private Handler mHandler;//请求后台用的
	private Toast toast;
	private Intent intent;
	/**
	 * Non-null once a request has started; onDestroy then drops any queued reply.
	 */
	private PostThread mRunable;
	
	private Button backBtn;
	private TextView name,no,legalRepresentative,address,description;
	private ScrollView guaranteeScroll;
	private ListView listview;
	private String bidId; //产品ID
	private ListItemAdapter listAdapter;
	/**
	 * Backing list shared with listAdapter; readData appends to it and notifies the adapter.
	 */
	private ArrayList<ItemEntity> itemEntities;//图片列表数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guarantee);
		
		initview();
		handle();
		setViewOnclickListener();
		// Runs after handle(), so mHandler is already set when it is handed to the thread.
		thread();
		
		guaranteeScroll.smoothScrollTo(0, 0);
	}
	
	/**
	 * 读取图片地址信息
	 */
	private void readData(String keyContent,String keyImage) {
		// Each row carries one caption and a one-element image list.
		ArrayList<String> lt = new ArrayList<String>();
		lt.add(keyImage);
		ItemEntity ima = new ItemEntity(keyContent, lt);
		itemEntities.add(ima);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		guaranteeScroll = (ScrollView) findViewById(R.id.guaranteeScroll);
		//图片展示列表
        itemEntities = new ArrayList<ItemEntity>();
		listAdapter = new ListItemAdapter(this, itemEntities);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(listAdapter);
		
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button) findViewById(R.id.backBtn);
		name = (TextView) findViewById(R.id.name);
		no = (TextView) findViewById(R.id.no);
		legalRepresentative = (TextView) findViewById(R.id.legalRepresentative);
		address = (TextView) findViewById(R.id.address);
		description = (TextView) findViewById(R.id.description);
		//接收产品ID
		intent = getIntent();
		bidId = intent.getStringExtra("bidId");
	}
	
	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
	}
	
	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn: //返回
				finish();
				break;
			}
		}
	}
	
	void handle(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply for a closing screen returns here before the dialog is stopped;
				// onDestroy stops it instead.
				if (isFinishing()) return;
				String result = (String)msg.obj;
				JSONObject object = null;
				// The literal "FailConnect" signals a failed connection; anything else is parsed
				// as JSON, and a parse error leaves object null.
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
								if("guarantee".equals(map.getString("method"))){
									// guaranteeView arrives as a JSON string nested inside object
									// and is parsed a second time before its fields fill the text
									// views.
									JSONObject guaranteeView = JSON.parseObject(map.getString("guaranteeView"));
									name.setText(guaranteeView.getString("name"));
									no.setText(guaranteeView.getString("no"));
									legalRepresentative.setText(guaranteeView.getString("legalRepresentative"));
									address.setText(guaranteeView.getString("address"));
									description.setText(guaranteeView.getString("description"));
									//营业执照图片
									readData("担保机构营业执照:" ,  Constants.ROOT_IP+urlChange(guaranteeView.getString("businessLicense")));
									//合作合同图片
									readData("合作合同:" ,  Constants.ROOT_IP+urlChange(guaranteeView.getString("imageFilename")));
								}
							}else{
								Log.e("GuaranteeActivity", "map出错");
							}
						}else{
							toast.setText(object.getString("message"));
							toast.show();
							Log.e("GuaranteeActivity", "status出错");
						}
					}else{
						Log.e("GuaranteeActivity", "返回类型出错");
					}
				}
				// Reached on every path except the isFinishing return, so the dialog closes even
				// when the reply is an error.
				stopProgressDialog();
			}
		};
	}
	
	//将图片地址转换为站内路径
	private String urlChange(String url) {
		// A null path becomes an empty string, so the caller's concatenation yields just ROOT_IP;
		// an empty path is returned unchanged.
		if(url != null) {
			if(url.length() > 0) {
				if((url.indexOf("http") >= 0) || (url.indexOf("https") >= 0)) {
					url = url.split("://")[1];
					Integer _index = url.indexOf("/");
					url = url.substring(_index);
				}
				//旧图片地址加上/jrzh/oldImage前缀
				if((!((url.indexOf("/public/") == 0) || (url.indexOf("/resources/") == 0)))
						&& (url.indexOf("/images?uuid") >= 0)) {
					// Paths outside /public/ and /resources/ that contain "/images?uuid" get this
					// prefix, e.g. "/images?uuid=x" becomes "/jrzh/oldImage/images?uuid=x".
					url = "/jrzh/oldImage" + url;
				}
			}
		} else {
			url = "";
		}
		return url;
	}
	
	//线程
	void thread(){
		// With no network the dialog is never shown and only a toast appears; the product id is
		// the sole parameter.
		if (IsNetWork.isNetworkAvailable(this)) {
			startProgressDialog();
			Map<String,String> params = new HashMap<String, String>();
			params.put("bidId", bidId);
			mRunable = new PostThread();
			mRunable.params=params;
			mRunable.handler=mHandler;
			mRunable.url=ProductController.Guarantee.url;
			new Thread(mRunable).start();
		}else{
			toast.setText("无网络连接");
			toast.show();
		}
	}

	//进度框显示
	private void startProgressDialog(){
		// Created lazily and reused while non-null; stopProgressDialog nulls it, so each new
		// request builds a fresh dialog.
		if (progressDialog == null){
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setActivity(this);
		}
        progressDialog.show();
	}
	
	//进度框隐藏
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mRunable!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast!=null){
			toast.cancel();
		}
		// Closes a dialog that is still open because no reply ever arrived.
		stopProgressDialog();
		super.onDestroy();
	}
	
}
