package com.cynelin.hry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.PostThread;
import com.cynelin.controller.MemberController;
import com.cynelin.dialog.CalculatorDialog;
import com.cynelin.fragment.Fragment1;
import com.cynelin.fragment.Fragment2;
import com.cynelin.fragment.Fragment3;
import com.cynelin.fragment.Fragment4;
import com.cynelin.tool.changesysbar.ChangeBarColor;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面：首页、投资、我的账户、更多
 */
public class MainActivity extends FragmentActivity {

	public static ViewPager viewPager;
	private Button[] tabBtns;
	private TextView titleText;
	private Button calculatorBtn;
	private CalculatorDialog calculatorDialog;

	public MyApplication application;
	private Handler mHandler;
	private PostThread mRunable;
	private Toast toast;

	private static final String[] TITLES = { "首页", "投资", "我的账户", "更多" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ChangeBarColor.changeColor(getWindow(), MainActivity.this);
		initview();
		handle();
		setViewOnclickListener();
	}

	private void initview() {
		application = (MyApplication) getApplicationContext();
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		titleText = (TextView) findViewById(R.id.titleText);
		calculatorBtn = (Button) findViewById(R.id.calculatorBtn);
		tabBtns = new Button[] { (Button) findViewById(R.id.tab1), (Button) findViewById(R.id.tab2),
				(Button) findViewById(R.id.tab3), (Button) findViewById(R.id.tab4) };
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(3);// 四页同时保留
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new Fragment1();
				case 1:
					return new Fragment2();
				case 2:
					return new Fragment3();
				default:
					return new Fragment4();
				}
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
	}

	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		calculatorBtn.setOnClickListener(viewOnClickListener);
		for (Button tab : tabBtns) {
			tab.setOnClickListener(viewOnClickListener);
		}
	}

	private void selectTab(int position) {
		titleText.setText(TITLES[position]);
		for (int i = 0; i < tabBtns.length; i++) {
			tabBtns[i].setTextColor(getResources().getColor(i == position ? R.color.title_bar : R.color.text_dark));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 1 首页 2 投资 3 我的账户 4 更多，显示后清零
		int page = application.getMainPage();
		if (page >= 1 && page <= TITLES.length) {
			viewPager.setCurrentItem(page - 1);
			application.setMainPage(0);
		}
	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tab2:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tab3:
				viewPager.setCurrentItem(2);
				break;
			case R.id.tab4:
				viewPager.setCurrentItem(3);
				break;
			case R.id.calculatorBtn:
				calculatorDialog = new CalculatorDialog(MainActivity.this, R.style.DialogTranslucent,
						new CalculatorDialog.LeaveMyDialogListener() {
							@Override
							public void onClick(View view) {
								if (view.getId() == R.id.calculateBtn) {
									thread();
								}
							}
						});
				calculatorDialog.show();
				break;
			}
		}
	}

	/**
	 * 计算器结果
	 */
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
							if (map != null && calculatorDialog != null) {
								calculatorDialog.allPay.setText(map.getString("allPay"));
								calculatorDialog.monRate.setText(map.getString("monRate"));
								calculatorDialog.monPay.setText(map.getString("monPay"));
							} else {
								Log.e("MainActivity", "map出错");
							}
						} else {
							toast.setText(object.getString("message"));
							toast.show();
						}
					} else if ("ConnectionTimeout".equals(result)) {
						toast.setText("连接超时");
						toast.show();
					}
				}
			}
		};
	}

	void thread() {
		if (IsNetWork.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put(MemberController.Calculate.PARAMS.AMOUNT, calculatorDialog.amount.getText().toString());
			params.put(MemberController.Calculate.PARAMS.YEARRATE, calculatorDialog.yearRate.getText().toString());
			params.put(MemberController.Calculate.PARAMS.PERIOD, calculatorDialog.period.getText().toString());
			params.put(MemberController.Calculate.PARAMS.PERIODUNIT, calculatorDialog.strPeriodUnit);
			params.put(MemberController.Calculate.PARAMS.REPAYWAY, calculatorDialog.strRepayWay);
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.Calculate.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	@Override
	protected void onDestroy() {
		if (calculatorDialog != null) {
			calculatorDialog.dismiss();
		}
		if (toast != null) {
			toast.cancel();
		}
		super.onDestroy();
	}
}
