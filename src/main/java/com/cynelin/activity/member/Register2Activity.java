/*
 * Second registration step: it takes the mobile number passed in the intent, lets the user request
 * an SMS code, collects the code, password and invitation code, and posts them to the register
 * endpoint. Both requests run on a PostThread that reports back through the one mHandler, so the
 * handler tells the two replies apart by the method field of the returned object. A TimeCount
 * countdown locks the resend button; it starts in onCreate and again on every resend. On a
 * successful registration the user is marked logged in, the name and password are saved to
 * preferences, and InformationActivity opens.
 */
package com.cynelin.activity.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.controller.Constants;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

/*注册2*/

public class Register2Activity extends Activity {

    private Button backBtn;
    private Button sendCode;
    private EditText code;
    private EditText password1;
    private EditText password2;
    private EditText invitationCode;
    private Button confirmBtn;

    /**
     * Shared by both requests and created in handle(); onCreate must call handle() before any
     * click can start a request, because thread() and threadsmg() pass this handler to PostThread.
     */
    private Handler mHandler;
    /**
     * Holds only the most recent request; onDestroy uses it as a sign that at least one request
     * was started.
     */
    private PostThread mRunable;
    public MyApplication application;
    private Toast toast;
    private Intent intent;
    private ProgressDialogCustom progressDialog;
    /**
     * Mobile number from the previous screen's intent extra; it is sent with both requests and
     * saved as the user name.
     */
    private String strMobile;
    private TimeCount time;    //计时器
    private SharedPreferences sharedPreferences;

    //主程序
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        initview();
        handle();
        setViewOnclickListener();
        // Starts the countdown at once, so the resend button is locked on arrival as if a code had
        // just been sent.
        time.start();
    }

    //初始化程序
    private void initview() {
        sharedPreferences = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
        application = (MyApplication) getApplicationContext();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        // Counts down Constants.TIMEOUT milliseconds with a tick each second; the ticks drive the
        // resend button's label.
        time = new TimeCount(Constants.TIMEOUT, 1000);
        backBtn = (Button) findViewById(R.id.backBtn);
        sendCode = (Button) findViewById(R.id.sendCode);
        code = (EditText) findViewById(R.id.code);
        password1 = (EditText) findViewById(R.id.password1);
        password2 = (EditText) findViewById(R.id.password2);
        invitationCode = (EditText) findViewById(R.id.invitationCode);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        intent = getIntent();
        // Null if the caller passed no mobile extra; the request maps then hold null for mobile.
        strMobile = intent.getStringExtra("mobile");
    }

    //设置事件监听
    private void setViewOnclickListener() {
        ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
        backBtn.setOnClickListener(viewOnClickListener);
        confirmBtn.setOnClickListener(viewOnClickListener);
        sendCode.setOnClickListener(viewOnClickListener);
    }

    //处理消息
    void handle() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies can arrive after the user has left; ignoring them keeps a closing screen
                // from writing prefs or starting activities.
                if (isFinishing()) return;
                String result = (String) msg.obj;
                JSONObject object = null;
                // msg.obj is read as a String; the literal FailConnect is treated as a failure to
                // reach the server.
                if (result.equals("FailConnect")) {
                    toast.setText("服务器连接失败");
                    toast.show();
                } else {
                    // Parse errors are swallowed and leave object null, which the else branch
                    // below logs.
                    try {
                        object = JSON.parseObject(result);
                    } catch (Exception e) {

                    }
                    if (object != null) {
                        String status = object.getString("status");
                        if ("1".equals(status)) {
                            // The payload is a JSON string nested under object; its method field
                            // tells a code-send reply from a register reply, since both share this
                            // handler.
                            JSONObject map = JSON.parseObject(object.getString("object"));
                            if (map != null) {
                                if ("sendMobileMsg".equals(map.getString("method"))) {
                                    // 验证码只发到手机，由用户填写
                                } else {
                                    // Any other successful reply counts as a completed
                                    // registration: the app object gets the returned userId and is
                                    // marked logged in, the mobile and entered password are
                                    // written with a synchronous commit, and the next screen opens
                                    // while this one finishes.
                                    application.setUserName(strMobile);
                                    application.setUserId(map.getString("userId"));
                                    application.setLoginStation(true);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("name", strMobile);
                                    editor.putString("password", password1.getText().toString());
                                    editor.commit();
                                    intent = new Intent(Register2Activity.this, InformationActivity.class);
                                    intent.putExtra("mobile", strMobile);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Log.e("Register2Activity", "map出错");
                            }
                        } else {
                            Log.e("Register2Activity", "status出错");
                        }
                        // The server's message is shown for every parsed reply, success or not, so
                        // the user sees both the sent-code text and error texts.
                        toast.setText(object.getString("message"));
                        toast.show();
                    } else {
                        Log.e("Register2Activity", "返回类型出错");
                    }
                }
                // Also runs for code-send replies even though threadsmg never shows the dialog;
                // stopProgressDialog does nothing when the dialog is null.
                stopProgressDialog();
            }
        };
    }

    //线程
    void thread() {
        // The dialog appears only after the network check passes, so a missing connection shows
        // just the toast.
        if (IsNetWork.isNetworkAvailable(this)) {
            startProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", strMobile);
            params.put("password", password1.getText().toString());
            params.put("code", code.getText().toString());
            params.put("invitationCode", invitationCode.getText().toString());
            mRunable = new PostThread();
            mRunable.params = params;
            mRunable.handler = mHandler;
            mRunable.url = MemberController.Register.url;
            // The reply comes back on mHandler, and the dialog stays up until handleMessage stops
            // it.
            new Thread(mRunable).start();
        } else {
            toast.setText("无网络连接");
            toast.show();
        }
    }

    //线程
    void threadsmg() {
        // Unlike thread(), this shows no progress dialog and sends only the mobile number.
        if (IsNetWork.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", strMobile);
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
        // Created lazily and set back to null on dismiss, so each request builds a fresh dialog.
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
            // Clears pending replies so none reach the handler after destruction; skipped if no
            // request was ever started.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (time != null) {
            // Cancelling stops further onTick and onFinish calls that would update a destroyed
            // button.
            time.cancel();
        }
        if (toast != null) {
            toast.cancel();
        }
        super.onDestroy();
    }

    /*计时器*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the label and unlocks the resend button once the full timeout has passed.
            sendCode.setText("发送验证码");
            sendCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            sendCode.setClickable(false);
            // Integer division drops the fraction: with 59500 ms left the label reads 59秒后重试.
            sendCode.setText(millisUntilFinished / 1000 + "秒后重试");
        }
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
                    // Checks run in order and stop at the first failure: empty code, empty
                    // password, empty confirmation, length outside 6-20, then mismatch. Only a
                    // form that passes all of them is posted, and the invitation code may be
                    // empty.
                    if (code.getText().toString().equals("")) {
                        toast.setText("请输入验证码");
                        toast.show();
                    } else if (password1.getText().toString().equals("")) {
                        toast.setText("请输入密码");
                        toast.show();
                    } else if (password2.getText().toString().equals("")) {
                        toast.setText("请输入确认密码");
                        toast.show();
                    } else {
                        // Both bounds are inclusive: 6 and 20 characters pass, while 5 and 21 are
                        // rejected.
                        if (password1.getText().toString().length() < 6 || password1.getText().toString().length() > 20) {
                            toast.setText("密码为6-20位");
                            toast.show();
                        } else {
                            if (!password2.getText().toString().equals(password1.getText().toString())) {
                                toast.setText("两次密码不一致");
                                toast.show();
                            } else {
                                thread();
                            }
                        }

                    }
                    break;
                case R.id.sendCode:
                    // Restarting the timer on each send locks the button for the full timeout
                    // again, even when threadsmg only showed the no-network toast.
                    threadsmg();
                    time.start();
                    break;
            }
        }
    }

}
