/*
 * Builds a loan calculator dialog with input fields for amount, annual rate and period, two
 * spinners for repayment way and period unit, and three result text views. Spinner choices are
 * stored in the public strRepayWay and strPeriodUnit fields. The calculate button only forwards
 * its click to the listener, so any computation happens in that listener, which can read the
 * public inputs and selections and write the public result views. The close area dismisses the
 * dialog.
 */
package com.cynelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynelin.hry.R;

import java.util.ArrayList;
import java.util.List;

public class CalculatorDialog extends Dialog implements View.OnClickListener{

	/* 引用Context以获取Activity信息 */
	private Context context;

	private TestArrayAdapter adapter,adapter2;
	/**
	 * repayWayList and strRepayWayList are parallel by index: the spinner shows the labels and the
	 * selected position picks the code, e.g. position 0 shows 一次性还款 and gives code "3".
	 */
	private List<String> periodUnitList,repayWayList,strRepayWayList;
	private RelativeLayout textLayout,closeBtn;
	private Spinner repayWaySpinner,periodUnitSpinner;
	
	private LeaveMyDialogListener listener;
	/**
	 * Null until the matching spinner reports a selection; a Spinner reports its first item once
	 * it is laid out, so after showing these hold "3" and "月".
	 */
	public String strRepayWay,strPeriodUnit;// 还款方式、期限单位
	/**
	 * Self-reference used inside the anonymous listeners, where this refers to the listener rather
	 * than the dialog.
	 */
	private CalculatorDialog view;
	public TextView allPay,monRate,monPay;// 应还总额、月收利息、收入总额
	public EditText amount,yearRate,period;// 计算金额、年化利率、分期期数

	private Button calculateBtn;

	/**
	 * 定义回调事件，用于dialog的点击事件
	 * 
	 */
	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

	public CalculatorDialog(Context context) {
		super(context);
		this.context = context;
		this.view = this;
	}

	public CalculatorDialog(Context context, int theme,
			LeaveMyDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.view = this;
	}

	/**
	 * 载入Activity的content界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_calculator);
		
		periodUnitList = new ArrayList<String>();
		periodUnitList.add("月");
		periodUnitList.add("年");
		periodUnitList.add("日");
		
		repayWayList=new ArrayList<String>();
		repayWayList.add("3");
		repayWayList.add("2");
		repayWayList.add("1");
		
		strRepayWayList=new ArrayList<String>();
		strRepayWayList.add("一次性还款");
		strRepayWayList.add("按月付息、到期还本");
		strRepayWayList.add("按月还款、等额本息");

		closeBtn=(RelativeLayout) findViewById(R.id.closeBtn);
		calculateBtn = (Button) findViewById(R.id.calculateBtn);
		amount=(EditText) findViewById(R.id.amount);
		yearRate=(EditText) findViewById(R.id.yearRate);
		period=(EditText) findViewById(R.id.period);
		
		allPay=(TextView) findViewById(R.id.allPay);
		monRate=(TextView) findViewById(R.id.monRate);
		monPay=(TextView) findViewById(R.id.monPay);
		
		textLayout = (RelativeLayout) findViewById(R.id.textLayout);
		repayWaySpinner = (Spinner) findViewById(R.id.repayWaySpinner);
		adapter = new TestArrayAdapter(this.getContext(), strRepayWayList);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		repayWaySpinner.setAdapter(adapter);
		
		periodUnitSpinner = (Spinner) findViewById(R.id.periodUnitSpinner);
		adapter2 = new TestArrayAdapter(this.getContext(), periodUnitList);
		adapter2.setDropDownViewResource(R.layout.spinner_item);
		periodUnitSpinner.setAdapter(adapter2);
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.dismiss();
			}
		});
		calculateBtn.setOnClickListener(this);
		
		repayWaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Code "3", the first entry, hides textLayout with INVISIBLE, which keeps its
				// space in the layout; the other two codes show it again.
				strRepayWay = repayWayList.get(position);
				if ("3".equals(strRepayWay)) {
					textLayout.setVisibility(View.INVISIBLE);
				} else {
					textLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		periodUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				strPeriodUnit = periodUnitList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Nothing is computed here; a dialog built with the one-argument constructor has no
		// listener, so the calculate button does nothing.
		if (listener != null) listener.onClick(v);
	}
	
}
