/*
 * Shows the user's real-name verification form and sends a name and ID number to the server. On
 * creation it asks the server for the user's current verification state, and the confirm button
 * submits the entered fields. Both requests run a PostThread on a new thread, and each reports
 * back through the one shared Handler. The handler tells the two replies apart by the method named
 * inside the reply: it fills and locks the form when the user is already verified, and it closes
 * the screen after a successful submission.
 */
package com.cynelin.activity.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

/**
 * @category 实名认证
 */

public class AuthenticationActivity extends Activity {

    private Intent intent;
    public MyApplication application;
    /**
     * Holds the most recently started request; onDestroy checks it only to learn whether any
     * request was ever started before it purges queued replies.
     */
    private PostThread mRunable;
    /**
     * Created in handle(); every PostThread started here is given this handler, so replies are
     * handled on the main thread, where the views may be touched.
     */
    private Handler mHandler;
    private Toast toast;
    private ProgressDialogCustom progressDialog;
    //按钮
    private Button backBtn, confirmBtn;
    //输入框
    private EditText realName, idNum;
    //是否已经实名认证
    private String ifAuthentication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        initview();//初始化工具
        // handle() must run before threadAuthenInfo(), because the request copies mHandler when it
        // starts and would otherwise get null.
        handle();//进程处理
        threadAuthenInfo();//认证信息
        // Listeners are attached last because they go on the button fields that initview() fills.
        setViewOnclickListener();//设置监听器
    }

    private void initview() {
        // The application context is cast to MyApplication, which supplies the user id sent with
        // each request.
        application = (MyApplication) getApplicationContext();
        // One Toast is made here and reused through setText, so a new message replaces the one on
        // screen instead of queueing behind it.
        toast = Toast.makeText(getApplicationContext(), "",
                Toast.LENGTH_SHORT);//Toast初始化

        backBtn = (Button) findViewById(R.id.backBtn);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);

        realName = (EditText) findViewById(R.id.realName);
        idNum = (EditText) findViewById(R.id.idNum);

    }

    /**
     * 设置控件监听事件
     */
    private void setViewOnclickListener() {
        ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
        backBtn.setOnClickListener(viewOnClickListener);
        confirmBtn.setOnClickListener(viewOnClickListener);
    }


    /**
     * 点击事件
     */
    private class ViewOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn://返回按钮
                    finish();
                    break;
                case R.id.confirmBtn://确认按钮
                    // Disabled first so repeated taps cannot send duplicate requests. Each failed
                    // check below enables it again, as thread() does without network, and the
                    // handler enables it after any reply.
                    confirmBtn.setEnabled(false);//屏蔽按钮点击
                    //信息判空
                    if (realName.getText().toString().equals("")) {
                        toast.setText("请输入真实姓名");
                        toast.show();
                        confirmBtn.setEnabled(true);
                    } else if (idNum.getText().toString().equals("")) {
                        toast.setText("请输入身份证");
                        toast.show();
                        confirmBtn.setEnabled(true);
                    } else
                        thread();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 进程处理
     */
    @SuppressLint("HandlerLeak")
    void handle() {
        // Every reply that gets past the finishing check ends by dismissing the progress dialog
        // and enabling the confirm button again, whatever branch it took.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies that arrive after finish() was called are dropped, so no view or toast
                // is touched on a closing screen.
                if (isFinishing()) return;
                String result = (String) msg.obj;
                JSONObject object = null;// 主Json对象
                // The string "FailConnect" is handled as the connection failure marker; any other
                // text is treated as a JSON body.
                if (result.equals("FailConnect")) {
                    toast.setText("服务器连接失败");
                    toast.show();
                } else {
                    try {
                        // A body that is not JSON throws here; the exception is swallowed, which
                        // leaves object null, and the reply is logged below.
                        object = JSON.parseObject(result);
                    } catch (Exception e) {
                    }
                    if (object != null) {
                        String status = object.getString("status");
                        // Only status "1" counts as success; the "object" field holds a second
                        // JSON document that names the method being answered, e.g.
                        // {"status":"1","object":"{\"method\":\"authenticationInfo\",\"ifAuthentication\":\"true\"}"}.
                        if ("1".equals(status)) {
                            JSONObject map = JSON.parseObject(object
                                    .getString("object"));
                            if (map != null) {
                                String method = map.getString("method");
                                if ("authenticationInfo".equals(method)) { //获取认证信息
                                    ifAuthentication = map
                                            .getString("ifAuthentication");//是否已认证
                                    if ("true".equals(ifAuthentication)) {
                                        realName.setText(map.getString("realName"));
                                        idNum.setText(map.getString("idNum"));
                                        //禁止使用实名认证信息
                                        realName.setFocusable(false);
                                        idNum.setFocusable(false);
                                        realName.setEnabled(false);
                                        idNum.setEnabled(false);
                                        //隐藏用户认证按钮
                                        confirmBtn.setVisibility(View.INVISIBLE);

                                    }
                                } else if ("authentication".equals(method)) { //认证
                                    // On a successful submission the button is hidden, the
                                    // server's message is shown, and the screen closes. The toast
                                    // was made on the application context, so it can outlive the
                                    // activity.
                                    confirmBtn.setVisibility(View.INVISIBLE);
                                    toast.setText(object.getString("message"));
                                    toast.show();
                                    finish();
                                }
                            } else {
                                Log.e("AuthenticationActivity", "map出错");
                            }
                        } else {
                            // Any status other than "1" shows the server's own message to the
                            // user.
                            toast.setText(object.getString("message"));
                            toast.show();
                            Log.e("AuthenticationActivity", "status出错");
                        }
                    } else {
                        Log.e("AuthenticationActivity", "返回类型出错");
                    }
                }
                //取消等待框
                stopProgressDialog();
                //释放按钮
                confirmBtn.setEnabled(true);
            }
        };
    }

    /* 线程 */
    void thread() {
        // Submission shows no progress dialog; the disabled button is the only sign that a request
        // is in flight.
        if (IsNetWork.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", application.getUserId_2());
            params.put("realName", realName.getText().toString());
            params.put("idNum", idNum.getText().toString());
            mRunable = new PostThread();
            mRunable.params = params;
            mRunable.handler = mHandler;
            mRunable.url = MemberController.Authentication.url;
            new Thread(mRunable).start();
        } else {
            toast.setText("无网络连接");
            toast.show();
            confirmBtn.setEnabled(true);
        }
    }

    /* 线程-实名认证信息 */
    void threadAuthenInfo() {
        // The progress dialog is shown only when a request is actually started; without network
        // just the toast appears.
        if (IsNetWork.isNetworkAvailable(this)) {
            startProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", application.getUserId_2());
            mRunable = new PostThread();
            mRunable.params = params;
            mRunable.handler = mHandler;
            mRunable.url = MemberController.AuthenticationInfo.url;
            new Thread(mRunable).start();
        } else {
            toast.setText("无网络连接");
            toast.show();
        }
    }

    /**
     * 等待框
     */
    private void startProgressDialog() {
        // The dialog is created lazily. stopProgressDialog sets the field to null, so each later
        // start builds a fresh dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialogCustom.createDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);//点击外边不取消
            progressDialog.setActivity(this);
        }
        progressDialog.show();
    }

    /**
     * 停止等待框
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {

        // removeCallbacksAndMessages(null) drops any reply still queued, so handleMessage doesn't
        // run after destruction. The mRunable check skips this when no request was ever started.
        if (mRunable != null)
            mHandler.removeCallbacksAndMessages(null);

        if (toast != null)
            toast.cancel();

        // The dialog is dismissed before super.onDestroy so it doesn't outlive the activity's
        // window.
        stopProgressDialog();
        super.onDestroy();
    }

}
