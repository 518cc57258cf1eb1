/*
 * Fetches the signed-in user's QR code image path from the server and shows the image full-screen,
 * and tapping anywhere closes the screen. The request runs on a PostThread, which passes its reply
 * to mHandler on the UI thread. On success the path is joined to Constants.ROOT_IP, and
 * ImageLoader loads it into qrCode with the options built in initview.
 */
package com.cynelin.activity.member;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.Constants;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.network.IsNetWork;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class QrCodeActivity extends Activity {
	private RelativeLayout qrCodeRelative;
	private Toast 	toast;
	public MyApplication application;
	private Handler                mHandler;
	private PostThread             mRunable;
	private ImageView qrCode;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		initview();
		handle();
		setViewOnclickListener();
		thread();
	}

	private void initview() {
		application = (MyApplication) getApplicationContext();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		qrCodeRelative	  		= (RelativeLayout) 		findViewById(R.id.qrCodeRelative);
		qrCode = (ImageView) findViewById(R.id.qrCode);
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton and is initialised here with its default
		// configuration before any displayImage call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// One placeholder drawable covers loading, an empty URI and failure, and results are
		// cached in memory and on disk. RGB_565 stores 2 bytes per pixel instead of the 4 used by
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.meinv)
				.showImageForEmptyUri(R.drawable.meinv)
				.showImageOnFail(R.drawable.meinv) 
				.cacheInMemory(true) 
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		// The whole layout is the only click target, and a tap anywhere on it closes the screen.
		qrCodeRelative.setOnClickListener(viewOnClickListener);
	}
	/***************************************************  handle  ***************************************************/
	@SuppressWarnings("deprecation")
	void handle() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive while finishing are ignored so the image isn't loaded into a
				// closing view.
				if (isFinishing()) return;
				String jsonString =(String)msg.obj;
				JSONObject jsonObject = null;
				if(jsonString.equals("FailConnect")){
					toast.setText("服务器连接失败");
					toast.show();
				}else{
					try{
						jsonObject = JSON.parseObject(jsonString);
					}catch(Exception e){
					}
					if(jsonObject != null){
						String status = jsonObject.getString("status");
						if("1".equals(status)){
							JSONObject map = JSON.parseObject(jsonObject.getString("object"));
							if(map != null){
								// Plain string joining with no separator added, so the server path
								// must already fit onto ROOT_IP. Example: ROOT_IP "host/" and path
								// "img/q.png" give "host/img/q.png".
								String url = Constants.ROOT_IP+map.getString("qrCode");
								imageLoader.displayImage(url, qrCode,options);
							}else{
								Log.e("QrCodeActivity", "map出错");
							}
						}else{
							// A failed status shows the server's message, and the image view keeps
							// whatever it showed before.
							toast.setText(jsonObject.getString("message"));
							toast.show();
							Log.e("QrCodeActivity", "status出错");
						}
					}else{
						Log.e("QrCodeActivity", "返回类型出错");
					}
				}
			}
		};
	}
	/***************************************************  thread  ***************************************************/
	void thread() {
		// Unlike the other screens this request opens no progress dialog, so only the loader's
		// placeholder shows while waiting.
		if (IsNetWork.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId",application.getUserId_2());
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.QrCode.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}
	/***************************************************  listener  ***************************************************/
	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qrCodeRelative:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(mRunable != null){
			// Clears a reply still queued for the handler, so no image load starts after
			// destruction.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}
}
