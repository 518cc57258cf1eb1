/*
 * Checks whether a newer build of the installed app exists and, if the user confirms, starts
 * UpdateService to download it. onCreate reads the local version code into myVersion and builds
 * mHandler. On each onResume, if that code is nonzero and the network is up, a PostThread is
 * started on a new thread with the version URL. Its String reply is parsed by mHandler, which sets
 * serverVersion. The confirm button compares myVersion with serverVersion, so it starts the
 * download only after a reply has raised serverVersion above the local code.
 */
package com.cynelin.activity.updateapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.PostThread;
import com.cynelin.controller.AppVersionController;
import com.cynelin.controller.Constants;
import com.cynelin.hry.R;
import com.cynelin.tool.network.IsNetWork;

import java.util.HashMap;
import java.util.Map;

/*
* 检测更新页面
* */
public class UpdateAppActivity extends Activity {
    /**
     * Created in onCreate on the main thread, so handleMessage runs on that thread's looper and
     * may touch the views directly.
     */
    private Handler mHandler;
    /**
     * Holds the last request started by onResume; onDestroy only checks whether it is non-null.
     */
    private PostThread updateRunable;
    /**
     * One shared toast updated through setText, so a new message replaces the current one instead
     * of queueing behind it; onPause cancels it.
     */
    private Toast toast;
    private Button cancel, confirm;
    private TextView text;
    /**
     * serverVersion stays 0 until a reply with a parsable serverAppVersion arrives, so any
     * comparison before that treats the server as not newer; myVersion is 0 when the package
     * lookup failed.
     */
    private int serverVersion = 0, myVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateapp);
        // Order matters: initview sets myVersion and the views that the handler and the listeners
        // use, and mHandler must exist before onResume passes it to a request.
        initview();
        handle();
        setViewOnclickListener();
    }

    void initview(){
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        cancel=(Button)findViewById(R.id.cancel);
        confirm=(Button) findViewById(R.id.confirm);
        text=(TextView) findViewById(R.id.textview1);
        myVersion = getVersionCode();
    }

    void handle(){
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply can arrive after finish(); dropping it keeps a closing screen from being
                // updated.
                if (isFinishing()) return;
                String result = (String) msg.obj;
                Log.e("UpdateAppActivity_result", result);
                JSONObject object = null;
                // The literal string FailConnect is treated as a connection failure and never
                // parsed as JSON.
                if (result.equals("FailConnect")) {
                    toast.setText("服务器连接失败");
                    toast.show();
                } else {
                    try {
                        // Text that does not parse leaves object null, which falls through to the
                        // 返回类型出错 log below.
                        object = JSON.parseObject(result);
                    } catch (Exception e) {
                    }
                    if (object != null) {
                        String status = object.getString("status");
                        // status must be exactly the string "1". Any other value, or a missing
                        // one, shows the no-new-version text.
                        if ("1".equals(status)) {
                            // The payload under "object" is read as a string and parsed a second
                            // time as JSON.
                            JSONObject map=JSON.parseObject(object.getString("object"));
                            if(map!=null) {
                                try {
                                    // Example: with a local code of 5, serverAppVersion "7"
                                    // enables confirm, while "5" or "3" shows no new version.
                                    // "7.1" or a missing value throws before the assignment, so
                                    // only the log runs and serverVersion keeps its earlier value.
                                    serverVersion=Integer.parseInt(map.getString("serverAppVersion"));
                                    if (myVersion < serverVersion) {
                                        text.setText("检测到最新版本，是否更新");
                                        confirm.setEnabled(true);
                                        confirm.setBackgroundResource(R.drawable.button2_default);
                                    } else {
                                        text.setText("未检测到最新版本");
                                    }
                                }catch (Exception e){
                                    Log.e("UpdateAppActivity", "版本号只能为整数");
                                }
                            }
                            else{
                                Log.e("UpdateAppActivity", "map出错");
                            }
                        }
                        else{
                            Log.e("UpdateAppActivity", "status出错");
                            text.setText("未检测到最新版本");
                        }
                    } else {
                        Log.e("UpdateAppActivity", "返回类型出错");
                    }
                }
            }
        };
    }

    /**
     * 初始化点击监听器
     */
    private void setViewOnclickListener() {
        ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
        cancel.setOnClickListener(viewOnClickListener);
        confirm.setOnClickListener(viewOnClickListener);
    }

    private class ViewOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    finish();
                    break;
                case R.id.confirm:
                    // Checked again here because serverVersion is still 0 if no valid reply has
                    // arrived.
                    if (myVersion < serverVersion) {
                        Intent intent_thread = new Intent(UpdateAppActivity.this, UpdateService.class);
                        // The service gets the fixed app name and download URL from Constants;
                        // nothing from the server reply is passed on.
                        intent_thread.putExtra("Key_App_Name", Constants.APPNAME);
                        intent_thread.putExtra("Key_Down_Url", Constants.DOWNURL);
                        startService(intent_thread);
                        finish();
                        // A toast of its own: onPause cancels the shared one as this screen closes.
                        Toast.makeText(getApplicationContext(), "正在后台下载", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        toast.setText("未检测到新版本");
                        toast.show();
                    }
                    break;
            }
        }
    }

    /**
     * Any lookup exception gives 0.
     */
    private int getVersionCode() {
        // A result of 0 makes onResume skip the server check entirely.
        int version = 0;// 版本号
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()为当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen repeats the request.
        if (myVersion != 0) {
            if (IsNetWork.isNetworkAvailable(UpdateAppActivity.this)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppVersionController.appversion.PARAMS.APPSYSTEM, "android");
                // A new PostThread is made on each resume and given its params, the reply handler
                // and the version URL before its thread starts.
                updateRunable = new PostThread();
                updateRunable.params = params;
                updateRunable.handler = mHandler;
                updateRunable.url = AppVersionController.appversion.url;
                new Thread(updateRunable).start();
            }else {
                toast.setText("无网络连接");
                toast.show();
            }
        }
    }

    @Override
    public  void onPause(){
        super.onPause();
        // Cancelling here hides a showing or pending toast once the screen leaves the foreground.
        toast.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* 程序运行结束时，收回资源。 */
        if (updateRunable != null) {
            // Drops any reply still queued for mHandler so handleMessage cannot run after
            // destruction; if no request was ever started, nothing is cleared.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
