/*
 * Shows a sign-in calendar and talks to the server for it. onResume sends a GetSignIn request, and
 * a button click or a shake sends a SignIn request. Each request runs a PostThread on its own
 * thread and gets its reply back through mHandler. That handler parses the JSON, marks the signed
 * dates on the KCalendar, disables the sign-in button and sets the month label. The handler, the
 * click listener and the shake callback share the marked-date list, its insert index position and
 * today's date string.
 */
package com.cynelin.tool.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.cynelin.tool.shaketool.ShakeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到Activity
 */
public class CalendarActivity extends Activity {

	private Button back;
	private KCalendar calendar;
	private RelativeLayout popupwindow_calendar_last_month;// 上个月
	private RelativeLayout popupwindow_calendar_next_month;// 下个月
	private TextView popupwindow_calendar_month;// 显示月份
	private Button popupwindow_calendar_bt_enter;// 签到按钮
	/**
	 * Started in onResume and stopped in onPause and onDestroy. It is also stopped while a shake
	 * is being handled.
	 */
	ShakeListener mShakeListener = null;
	/**
	 * postRunable sends SignIn and getRunable sends GetSignIn; both report their result to
	 * mHandler.
	 */
	private PostThread postRunable,getRunable;
	private Handler mHandler;
	/**
	 * Holds today's date as a yyyy-MM-dd string from the latest getSignIn reply; a successful
	 * signIn reply marks whatever this holds.
	 */
	String date = null;
	private List<String> list;
	public MyApplication application;
	Vibrator mVibrator;
	private Toast toast;
	/**
	 * Insert index into list; because each add uses it and then increments it, it stays equal to
	 * list.size(), so every add appends.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		// mHandler is created in handle(), after initview(), so the shake callback and thread()
		// may read it only once onCreate has finished.
		initview();
		handle();
		setViewOnclickListener();
	}

	void initview() {
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		application = (MyApplication) getApplicationContext();
		popupwindow_calendar_last_month = (RelativeLayout) this.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_next_month = (RelativeLayout) this.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_month = (TextView) this.findViewById(R.id.popupwindow_calendar_month);
		popupwindow_calendar_bt_enter = (Button) this.findViewById(R.id.popupwindow_calendar_bt_enter);
		calendar = (KCalendar) this.findViewById(R.id.popupwindow_calendar);
		back = (Button) this.findViewById(R.id.backBtn);
		// Initial label from the calendar's own year and month, until a getSignIn reply replaces
		// it with the server's today.
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		list = new ArrayList<String>();
		shake();
	}

	/**
	 * 功能： 摇一摇
	 */
	private void shake() {
		mVibrator = (Vibrator) getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(this);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					public void onShake() {
						// Stopping first means repeated shakes during the 2-second delay cannot
						// queue more sign-in requests.
						mShakeListener.stop();
						startVibrato();
						// After 2000 ms: send sign-in, cancel any vibration still running, then
						// listen for shakes again.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								 thread();
								mVibrator.cancel();
								mShakeListener.start();
							}
						}, 2000);
					}
				});
	}

	/**
	 * 震动
	 * */
	public void startVibrato() {
		// Pattern alternates off/on: wait 500 ms, vibrate 200, wait 500, vibrate 200 (1400 ms
		// total, inside the 2000 ms delay); -1 means play once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/**
	 * 功能：处理
	 */
	void handle() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive while the activity is finishing are dropped.
				if (isFinishing()) return;
				String result = (String) msg.obj;
				JSONObject object = null;
				// The literal FailConnect marks a connection failure; any other reply is treated
				// as JSON.
				if (result.equals("FailConnect")) {
					toast.setText("服务器连接失败");
					toast.show();
				} else {
					try {
						// A parse error is swallowed and leaves object null, which leads to the
						// final log branch.
						object = JSON.parseObject(result);
					} catch (Exception e) {
					}
					if (object != null) {
						String status = object.getString("status");
						// Only status 1 is handled; its object field is itself a JSON string,
						// parsed again, and its method field says which request replied.
						if ("1".equals(status)) {
							JSONObject map = JSON.parseObject(object
									.getString("object"));
							if (map != null) {
								if ("signIn".equals(map.getString("method"))) {// 签到
									// Appends today's date and re-marks the whole list.
									list.add(position, date);
									position++;
									calendar.addMarks(list, 0);
									popupwindow_calendar_bt_enter
											.setEnabled(false);
									popupwindow_calendar_bt_enter
											.setBackgroundResource(R.drawable.button_disable);
									popupwindow_calendar_bt_enter.setText("已签到");
									toast.setText(object.getString("message"));
									toast.show();
								} else if ("getSignIn".equals(map
										.getString("method"))) {// 获取历史签到记录
									// A missing isSign, or any value other than true, leaves the
									// button as it is.
									if (map.getString("isSign") != null) {
										if("true".equals(map.getString("isSign"))){
											popupwindow_calendar_bt_enter
											.setEnabled(false);
									popupwindow_calendar_bt_enter
											.setBackgroundResource(R.drawable.button_disable);
									popupwindow_calendar_bt_enter.setText("已签到");
										}
									}
									JSONArray array = JSON.parseArray(map
											.getString("historySigninList"));
									if (array != null) {
										// A history reply replaces the list, so refetching on
										// every resume does not duplicate marks.
										list.clear();
										position = 0;
										for (Object obj : array) {
											JSONObject f = (JSONObject) obj;
											historysignin(f.getString("date"));
										}
									}
									date = map.getString("today");
									if (date != null) {
										// Year is the text before the first dash and month the
										// text between the first and last dash, so a zero-padded
										// month such as 03 becomes 3.
										int years = Integer.parseInt(date
												.substring(0, date.indexOf("-")));
										int month = Integer.parseInt(date
												.substring(date.indexOf("-") + 1,
														date.lastIndexOf("-")));
										popupwindow_calendar_month
												.setText(years + "年" + month
														+ "月");
										SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
										// If parsing today or setting its background fails, a
										// toast is shown, and showCalendar below still runs.
										try {
											calendar.setThisday(sdf.parse(map.getString("today")));
											calendar.setCalendarDayBgColor(date,R.drawable.calendar_date_focused);
										} catch (Exception e) {
											toast.setText("13.213");
											toast.show();
										}
										// Moves the calendar display to the server's current year
										// and month.
										calendar.showCalendar(years,month);			
									}
								}
							} else {
								Log.e("CalendarActivity", "map出错");
							}
						} else {
							Log.e("CalendarActivity", "status出错");
						}
					} else {
						Log.e("CalendarActivity", "返回类型出错");
					}
				}
			}
		};
	}

	/**
	 * 单击监听器
	 */
	private void setViewOnclickListener() {
		ViewOnClickListener listener = new ViewOnClickListener();
		popupwindow_calendar_bt_enter.setOnClickListener(listener);// 签到
		popupwindow_calendar_next_month.setOnClickListener(listener);// 下个月
		popupwindow_calendar_last_month.setOnClickListener(listener);// 上个月
		back.setOnClickListener(listener);
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener(){

			@Override
			public void onCalendarDateChanged(int year, int month) {
				// Keeps the label in step whenever the calendar changes month, including lastMonth
				// and nextMonth.
				popupwindow_calendar_month.setText(year+"年"+month+"月");
			}
		});
	}

	/**
	 * 功能：签到网络连接
	 */
	private void thread() {
		// The request is sent only when a network is available, with the application's user id as
		// the only parameter.
		if (IsNetWork.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			postRunable = new PostThread();
			postRunable.params = params;
			postRunable.handler = mHandler;
			postRunable.url = MemberController.SignIn.url;
			new Thread(postRunable).start();

		} else {
			toast.setText("无网络链接");
			toast.show();
		}
	}

	/**
	 * Same append-and-remark step as a successful signIn reply; addMarks is called once per
	 * history date with the whole list so far.
	 */
	private void historysignin(String time) {
		list.add(position, time);
		position++;
		calendar.addMarks(list, 0);
	}

	/**
	 * 功能：单击监听器
	 * 
	 */
	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener serves all four views, so the view id decides the action.
			switch (v.getId()) {
			case R.id.backBtn:
				CalendarActivity.this.finish();
				break;
			case R.id.popupwindow_calendar_last_month:// 上个月
				calendar.lastMonth();
				break;
			case R.id.popupwindow_calendar_next_month:// 下个月
				calendar.nextMonth();// 下个月
				break;
			case R.id.popupwindow_calendar_bt_enter:// 签到
				thread();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shake detection runs only while the activity is resumed.
		mShakeListener.start();
		// History is refetched on every resume, which refreshes the marks and the button state.
		if (IsNetWork.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			getRunable = new PostThread();
			getRunable.params = params;
			getRunable.handler = mHandler;
			getRunable.url = MemberController.GetSignIn.url;
			new Thread(getRunable).start();
		} else {
			toast.setText("无网络链接");
			toast.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This removes only pending posts of these runnables on mHandler; a thread already started
		// keeps running, and its reply is still handled unless the activity is finishing.
		if(getRunable!=null){
			mHandler.removeCallbacks(getRunable);
		}
		if(postRunable!=null){
			mHandler.removeCallbacks(postRunable);
		}
		toast.cancel();
		mShakeListener.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both branches clear every pending callback and message on mHandler, so queued replies
		// are not processed after destruction.
		if(getRunable!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if(postRunable!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		toast.cancel();
		mShakeListener.stop();
	}
}
