package com.cynelin.tool.payview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelin.hry.R;

/**
 * 支付密码输入框：显示金额，输入6位交易密码
 */
public class PayPasswordView {

	public interface OnPayListener {
		void onSurePay(String password);

		void onCancelPay();
	}

	private static PayPasswordView instance;

	public static PayPasswordView getInstance() {
		if (instance == null) {
			instance = new PayPasswordView();
		}
		return instance;
	}

	public View getDecorView(String amount, final Context context, final OnPayListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_pay_password, null);
		TextView payAmount = (TextView) view.findViewById(R.id.payAmount);
		final EditText payPassword = (EditText) view.findViewById(R.id.payPassword);
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		payAmount.setText("￥" + amount);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = payPassword.getText().toString();
				if (password.length() != 6) {
					Toast.makeText(context, "请输入6位交易密码", Toast.LENGTH_SHORT).show();
				} else {
					listener.onSurePay(password);
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancelPay();
			}
		});
		return view;
	}
}
