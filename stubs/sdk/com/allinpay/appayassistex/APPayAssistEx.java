/*
 * Stand-in for the Allinpay pay SDK, which can't be had here. It shows no pay screen and takes
 * no money: startPay opens PayActivity, which at once hands the caller's
 * onActivityResult (request code 1356) an Intent whose extra "result" is JSON with
 * allinpay_pay_res, payAmount, payTime and payOrderId. The answer is unpaid unless a test set
 * nextPaid. PayActivity must be declared in the manifest.
 */
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class APPayAssistEx {

	public static final int REQUESTCODE = 1356;
	public static final String RES_SUCCESS = "allinpay_pay_success";
	public static final String RES_FAIL = "allinpay_pay_fail";

	/** Set by a test: the next pay answers paid. */
	public static boolean nextPaid;

	public static void startPay(Activity activity, String payData, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("payData", payData);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUESTCODE);
	}

	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			JSONObject result = new JSONObject();
			try {
				JSONObject order = new JSONObject(getIntent().getStringExtra("payData"));
				result.put("allinpay_pay_res", nextPaid ? RES_SUCCESS : RES_FAIL);
				result.put("payAmount", order.optString("orderAmount"));
				result.put("payTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				result.put("payOrderId", order.optString("orderNo"));
			} catch (Exception e) {
			}
			nextPaid = false;
			setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
			finish();
		}
	}
}
