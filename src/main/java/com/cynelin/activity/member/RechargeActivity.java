/*
 * Collects a recharge amount and a bank card, asks for a payment password, posts these to the
 * server on a background PostThread, and passes the returned pay data to the Allinpay assistant
 * app. The card's name and number are read from MyApplication in onResume and at submit time.
 * Control runs from the click handler to the password dialog, then thread(), then mHandler on the
 * main thread, which parses the JSON reply and starts payment. The assistant's result returns
 * through onActivityResult. The progress dialog opened in thread() is closed by the handler once a
 * reply arrives.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allinpay.appayassistex.APPayAssistEx;
import com.cynelin.controller.Constants;
import com.cynelin.controller.RechargeController;
import com.cynelin.PostThread;
import com.cynelin.dialog.MsgDialog;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.paytool.BaseHelper;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;
import com.cynelin.tool.payview.DialogWidget;
import com.cynelin.tool.payview.PayPasswordView;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值
 */
public class RechargeActivity extends Activity{
	private Button backBtn,confirmBtn;
	private RelativeLayout bankChoiceLayout;
	private Intent intent;
	private TextView bankName,shortBankNum;
	private EditText amount;
	
	public MyApplication application;
	
	/**
	 * Nothing in this class changes it, so llCallBack always logs the agreement number on a "0000"
	 * result.
	 */
	private int pay_type_flag = 1;
	private ProgressDialogCustom progressDialog;
	private MsgDialog msgDialog;
	
	private DialogWidget mDialogWidget;
	
	//属于runnable
	private PostThread mRunable;
	private Handler mHandler;
	
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recharge);
		
		initview();
		handle();
		setViewOnclickListener();
	}
	
	private void initview(){
		application = (MyApplication)getApplicationContext();
		
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		backBtn = (Button)findViewById(R.id.backBtn);
		bankChoiceLayout = (RelativeLayout)findViewById(R.id.bankChoiceLayout);
		bankName = (TextView)findViewById(R.id.bankName);
		shortBankNum = (TextView)findViewById(R.id.shortBankNum);
		amount = (EditText)findViewById(R.id.amount);
		confirmBtn = (Button)findViewById(R.id.confirmBtn);
		
		msgDialog = new MsgDialog(this);
	}
	
	private void setViewOnclickListener(){
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		backBtn.setOnClickListener(viewOnClickListener);
		confirmBtn.setOnClickListener(viewOnClickListener);
		bankChoiceLayout.setOnClickListener(viewOnClickListener);
	}
	
	private class ViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.bankChoiceLayout:
				intent = new Intent(RechargeActivity.this,BankChoiceActivity.class);
				startActivity(intent);
				break;
			case R.id.confirmBtn:
				// Checks run in this order so that isNumber never receives an empty string,
				// because it reads charAt(0).
				if(amount.getText().toString().equals("")){
					toast.setText("请填写金额");
					toast.show();
				}else if(bankName.getText().toString().equals("") || application.getBankNum() == null){
					toast.setText("请选择银行卡");
					toast.show();
				}else if(!isNumber(amount.getText().toString())){
					toast.setText("金额不正确");
					toast.show();
				}else{
					mDialogWidget = new DialogWidget(RechargeActivity.this,
							getDecorViewDialog());
					mDialogWidget.show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Accepts a positive integer with no leading zero, or a decimal with digits after the point.
	 * "12", "12.50" and "0.5" pass; "012", "0", "12." and ".5" fail. The argument must be
	 * non-empty.
	 */
	public static Boolean isNumber(String str) { // 是数字的正则表达式 满足整数,浮点数（此浮点数小数点后仅仅0也匹配）
        String regex = "^[1-9][0-9]*\\.[0-9]+$|^[1-9][0-9]*$|^0+\\.[0-9]+$";
        // Only one leading '+' is stripped: "+5" is tested as "5", while "++5" is tested as "+5"
        // and fails.
        if (str.charAt(0) == '+'){
        	return str.substring(1).matches(regex)?true:false;
        }else {
        	return str.matches(regex)?true:false;
        }
    }
	
	/**
	 * 逻辑处理
	 */
	void handle(){
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after the activity has started finishing are dropped, so no
				// toast or dialog is shown on a closing screen.
				if (isFinishing()) return;
				
				String strRet = (String) msg.obj;
				
				switch (msg.what) {
				/**交易动态*/
				case Constants.msgWhat:
					Log.e("RechargeActivity_result", strRet);
					JSONObject object = null;
					// The literal "FailConnect" is the reply text that marks a failed server
					// connection.
					if(strRet.equals("FailConnect")){
						toast.setText("服务器连接失败");
						toast.show();
					}else{
						try {
							object = JSON.parseObject(strRet);
						} catch (Exception e) {}
						if (object != null) {
							String status = object.getString("status");
							// Status "1" means success. Its "object" field is itself a JSON string
							// and is parsed a second time. Payment starts only when its method is
							// "getRechargeJsonTl", passing payJson with mode "00".
							if("1".equals(status)){
								JSONObject map = JSON.parseObject(object.getString("object"));
								if(map != null){
									if("getRechargeJsonTl".equals(map.getString("method"))){
										Log.e("json", map.getString("payJson"));
										//通联
										APPayAssistEx.startPay(RechargeActivity.this, map.getString("payJson"), "00");
									}
								}else{
									Log.e("RechargeActivity", "map出错");
								}
							}else{
								// When the server reports the card does not exist, the stored card
								// is cleared and onResume is called directly. The labels then
								// revert to "点击选择", and the next confirm is refused until a card
								// is chosen again.
								if("银行卡不存在".equals(object.getString("message"))){
									application.setBankName(null);
									application.setBankNum(null);
									onResume();
								}
								toast.setText(object.getString("message"));
								toast.show();
								Log.e("RechargeActivity", "status出错");
							}
						}else{
							// For a reply that is not parsable JSON, only "ConnectionTimeout"
							// produces a toast. Any other text is ignored silently.
							if(msg.obj != null && "ConnectionTimeout".equals(strRet)){
								toast.setText("连接超时");
								toast.show();
							}
						}
					}
					// Runs for every reply of this kind, including failures, so the spinner
					// started in thread() always closes.
					stopProgressDialog();
					break;
				case 1:
					llCallBack(strRet);
					break;
				}
			};
		};
	}
	
	/**
	 * 显示密码框
	 */
	protected View getDecorViewDialog() {
		// The dialog displays the entered amount. Both callbacks dismiss the widget and null the
		// field, so each confirm builds a fresh DialogWidget. Only onSurePay sends the password to
		// thread().
		return PayPasswordView.getInstance().getDecorView(amount.getText().toString(),	RechargeActivity.this,
				new PayPasswordView.OnPayListener() {
					@Override
					public void onSurePay(String password) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						thread(password);
					}
					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						toast.setText("交易已取消");
						toast.show();
					}
				});
	}

	/**
	 * 运行线程
	 */
	void thread(String password){
		// Without a network, no spinner is shown and nothing is posted.
		if(IsNetWork.isNetworkAvailable(this)){
			startProgressDialog();
    	    Map<String,String> params = new HashMap<String, String>();
    	    params.put("userId", application.getUserId_2());
    	    params.put("bankNum", application.getBankNum());
    	    params.put("amount", amount.getText().toString());
    	    params.put("payPassword", password);
    	    mRunable = new PostThread();
    	    mRunable.params = params;
    	    mRunable.handler = mHandler;
    	    mRunable.url = RechargeController.GetRechargeJsonTl.url;
    	    new Thread(mRunable).start();
		}else{
			toast.setText("无网络连接");
			toast.show();
		}
	}
	
	/**
	 * 创建进度条
	 */
	private void startProgressDialog() {
		// The dialog is created lazily and reused while shown. stopProgressDialog nulls it, so the
		// next request builds a new one.
		if (progressDialog == null) {
			progressDialog = ProgressDialogCustom.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	/**
	 * 停止显示进度条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 处理支付返回的消息
	 * 
	 * @param strRet
	 */
	private void llCallBack(String strRet) {
		// Clears the amount and shows the dialog first, then sets its text from the reply fields.
		amount.setText("");
		msgDialog.show();

		org.json.JSONObject objContent = BaseHelper.string2JSON(strRet);
		String retCode = objContent.optString("ret_code");
		String retMsg = objContent.optString("ret_msg");

		// 成功

		if ("0000".equals(retCode)) {

			// Code "0000" means the request was accepted; result_pay below decides the final
			// message.
			if (pay_type_flag == 1) {

				// 协议号
				Log.e("RechargeActivity_back", objContent.optString("agreementno", ""));

			}

			// 查询最终支付是否成功以此字段为准
			String resulPay = objContent.optString("result_pay");

			// Any result_pay other than SUCCESS shows ret_msg followed by the code, for example
			// the message text then "0000".
			if ("SUCCESS".equalsIgnoreCase(resulPay)) {

				msgDialog.setMsg("支付成功");

			}else{
				msgDialog.setMsg(retMsg+retCode);
			}

			// 处理中
		} else if ("2008".equals(retCode)) {

			String resulPay = objContent.optString("result_pay");

			// If the code is "2008" but result_pay is not PROCESSING, setMsg is not called and the
			// dialog keeps its earlier text.
			if ("PROCESSING".equalsIgnoreCase(resulPay)) {

				msgDialog.setMsg(objContent.optString("ret_msg")+retCode);

			}
		} else {// 其他状态为支付失败
			msgDialog.setMsg(retMsg+retCode);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(">>>>>>>>>>>>>>>>", ">>"+data);
		// Only results for the assistant's request code are handled, and resultCode is not
		// inspected. When data is null, nothing is shown.
		if (APPayAssistEx.REQUESTCODE == requestCode) {
			if (data != null) {
				String payRes = null;
				String payAmount = null;
				String payTime = null;
				String payOrderId = null;
				// If the extras or the JSON are missing or malformed, payRes stays null and the
				// failure message is shown.
				try {
					JSONObject resultJson = JSON.parseObject(data.getExtras()
							.getString("result"));
					payRes = resultJson.getString("allinpay_pay_res");
					payAmount = resultJson.getString("payAmount");
					payTime = resultJson.getString("payTime");
					payOrderId = resultJson.getString("payOrderId");

				} catch (Exception e) {
					e.printStackTrace();
				}

				amount.setText("");
				msgDialog.show();
				if (payRes != null && payRes.equals(APPayAssistEx.RES_SUCCESS)) {
					msgDialog.setMsg("支付请求成功！");
				} else {
					msgDialog.setMsg("支付失败！");
				}
				Log.d("payResult", "payRes: " + payRes + "  payAmount: "
						+ payAmount + "  payTime: " + payTime + "  payOrderId: "
						+ payOrderId);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(application.getBankName() != null && application.getBankNum() != null){
			// Shows the last four digits of the stored card number, for example "6222021234"
			// becomes "(1234)". The number must therefore have at least four characters.
			shortBankNum.setText("("+application.getBankNum().substring(application.getBankNum().length()-4)+")");
			bankName.setText(application.getBankName());
		}else{
			bankName.setText("点击选择");
			shortBankNum.setText("");
		}
	}
	
	/**
	 * 退出清除数据
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// mRunable is set only once a request has started. Clearing the handler queue stops a
		// queued reply from being handled after destroy.
		if(mRunable != null){//移除Handler中的回调和消息
			mHandler.removeCallbacksAndMessages(null);
		}
		if(toast != null){
			toast.cancel();
		}
		super.onDestroy();
	}
}
