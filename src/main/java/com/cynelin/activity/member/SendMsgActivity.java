/*
 * First step of the password and payment-password change flows: the user confirms a mobile number,
 * an SMS code request is posted, and on success the flow moves on to PasswordChangeActivity or
 * PayPasswordChangeActivity. The intent extra method sets the screen's title, shown on the back
 * button, and decides where a successful reply leads. The request runs on a PostThread whose reply
 * mHandler handles on the main thread. That handler also dismisses the progress dialog that
 * thread() shows.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.Constants;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

public class SendMsgActivity extends Activity {

    private Button backBtn;
    private EditText mobile;
    private Button confirmBtn;

    private Handler mHandler;
    private PostThread mRunable;
    private MyApplication application;
    private Toast toast;
    private Intent intent;
    private ProgressDialogCustom progressDialog;
    /**
     * Fixed value sent as the method parameter with every code request; it is separate from the
     * intent's method.
     */
    private String strMethod = "2";
    /**
     * method comes from the launching intent and picks the follow-up screen; strMobile is the
     * number held by the application object.
     */
    private String method, strMobile;

    //主程序
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmsg);
        initview();
        handle();
        setViewOnclickListener();
    }

    //初始化程序
    private void initview() {
        application = (MyApplication) getApplicationContext();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        backBtn = (Button) findViewById(R.id.backBtn);
        mobile = (EditText) findViewById(R.id.mobile);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        intent = getIntent();
        method = intent.getStringExtra("method");
        strMobile=application.getMobile();
        // When a number is known it is filled in and locked, except in the CHANGEPASSWORD2 flow,
        // where the field stays editable. A null strMobile leaves the field empty and editable.
        if (strMobile!=null&&!method.equals(Constants.CHANGEPASSWORD2)) {
            mobile.setText(strMobile);
            mobile.setEnabled(false);
        }
        // The flow name doubles as the header text on the back button.
        backBtn.setText(method);
    }

    //设置事件监听
    private void setViewOnclickListener() {
        ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
        backBtn.setOnClickListener(viewOnClickListener);
        confirmBtn.setOnClickListener(viewOnClickListener);
    }

    //处理消息
    void handle() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ignores replies that land while the screen is closing, so no follow-up activity
                // is started.
                if (isFinishing()) return;
                String result = (String) msg.obj;
                JSONObject object = null;
                // The result is read as a String; the literal FailConnect means the server could
                // not be reached.
                if (result.equals("FailConnect")) {
                    toast.setText("服务器连接失败");
                    toast.show();
                } else {
                    // Parse failures are swallowed; object stays null and the else branch logs it.
                    try {
                        object = JSON.parseObject(result);
                    } catch (Exception e) {

                    }
                    if (object != null) {
                        String status = object.getString("status");
                        if ("1".equals(status)) {
                            JSONObject map = JSON.parseObject(object.getString("object"));
                            if (map != null) {
                                // The two password flows go to PasswordChangeActivity and the two
                                // pay-password flows go to PayPasswordChangeActivity. Each carries
                                // the number currently in the field and the same method, so the
                                // next screen knows its flow. Any other method leaves the user
                                // here with only the server message.
                                if (Constants.CHANGEPASSWORD.equals(method)) {
                                    intent = new Intent(SendMsgActivity.this, PasswordChangeActivity.class);
                                    intent.putExtra("mobile", mobile.getText().toString());
                                    intent.putExtra("method", method);
                                    startActivity(intent);
                                    finish();
                                } else if (Constants.CHANGEPASSWORD2.equals(method)) {
                                    intent = new Intent(SendMsgActivity.this, PasswordChangeActivity.class);
                                    intent.putExtra("mobile", mobile.getText().toString());
                                    intent.putExtra("method", method);
                                    startActivity(intent);
                                    finish();
                                } else if (Constants.CHANGEPAYPASSWORD.equals(method)) {
                                    intent = new Intent(SendMsgActivity.this, PayPasswordChangeActivity.class);
                                    intent.putExtra("mobile", mobile.getText().toString());
                                    intent.putExtra("method", method);
                                    startActivity(intent);
                                    finish();
                                } else if (Constants.CHANGEPAYPASSWORD2.equals(method)) {
                                    intent = new Intent(SendMsgActivity.this, PayPasswordChangeActivity.class);
                                    intent.putExtra("mobile", mobile.getText().toString());
                                    intent.putExtra("method", method);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Log.e("SendMsgActivity", "map出错");
                            }
                        } else {
                            Log.e("SendMsgActivity", "status出错");
                        }
                        // Shown for every parsed reply, successes and failures alike.
                        toast.setText(object.getString("message"));
                        toast.show();
                    } else {
                        Log.e("SendMsgActivity", "返回类型出错");
                    }
                }
                // Runs on every path, including a failed connection and bad JSON, so the dialog
                // never stays up after a reply.
                stopProgressDialog();
            }
        };
    }

    //线程
    void thread() {
        if (IsNetWork.isNetworkAvailable(this)) {
            startProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            // Reads the field at send time; a CHANGEPASSWORD2 user may have edited it, while other
            // flows send the locked application number.
            params.put("mobile", mobile.getText().toString());
            params.put("method",strMethod);
            mRunable = new PostThread();
            mRunable.params = params;
            mRunable.handler = mHandler;
            mRunable.url = MemberController.SendMobileMsg.url;
            new Thread(mRunable).start();
        } else {
            toast.setText("无网络连接");
            toast.show();
        }
    }

    //设置加载对话框可见
    private void startProgressDialog() {
        // Created lazily and set to null on dismiss, so each request builds a fresh dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialogCustom.createDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    //设置加载对话框不可见
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        if (mRunable != null) {
            // Drops queued replies once the screen is gone; skipped if no request was ever made.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (toast != null) {
            toast.cancel();
        }
        super.onDestroy();
    }

    /*监听器*/
    private class ViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.confirmBtn:
                    // Only emptiness is checked here; the number's format is left to the server.
                    if (mobile.getText().toString().equals("")) {
                        toast.setText("请填写手机号码");
                        toast.show();
                    } else {
                        thread();
                    }
                    break;
            }
        }
    }

}
