/*
 * Shows the user's bank cards so one can be picked, and hands the pick back through the shared
 * MyApplication object. The list is fetched in onResume with PostThread, and the reply, routed
 * through the Handler by its method name, replaces the rows. Tapping a row stores its bank name
 * and card number on the application object and then finishes without setting an activity result.
 * No progress dialog is shown while loading.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.listview.Bean;
import com.cynelin.tool.listview.CommonAdapter;
import com.cynelin.tool.listview.ViewHolder;
import com.cynelin.tool.network.IsNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category 选择银行卡
 */

public class BankChoiceActivity extends Activity {

    private Intent intent;
    /**
     * Supplies the user id for the request and receives the chosen card's name and number.
     */
    public MyApplication application;
    private PostThread mRunable;
    private Handler mHandler;
    private Toast toast;
    //按钮
    private Button backBtn;
    //银行卡列表
    private ListView bankList;
    /** 自定义列表 */
    private List<Bean> mDatas = new ArrayList<Bean>();
    private Bean bean;
    private CommonAdapter<Bean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankchoice);
        initview();//初始化工具
        handle();//进程处理
        setViewOnclickListener();//设置监听器
    }

    private void initview() {
        application = (MyApplication) getApplicationContext();
        toast = Toast.makeText(getApplicationContext(), "",
                Toast.LENGTH_SHORT);//Toast初始化

        backBtn = (Button) findViewById(R.id.backBtn);
        bankList = (ListView) findViewById(R.id.bankList);

        // 银行卡列表适配器
        bankList.setAdapter(mAdapter = new CommonAdapter<Bean>(
                getApplicationContext(), mDatas, R.layout.item_bank) {
            public void convert(ViewHolder helper, Bean item) {
                helper.setText(R.id.bankName, item.getText1());
                helper.setText(R.id.bankNum, item.getText2());
            }
        });
    }

    /**
     * 设置控件监听事件
     */
    private void setViewOnclickListener() {
        ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
        backBtn.setOnClickListener(viewOnClickListener);
        // A plain tap selects a card; there is no long press handling here.
        bankList.setOnItemClickListener(new ListItemClickListener());
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // position indexes mDatas, the same list the adapter shows. Both values are stored
            // before finish() so that they are set once this screen closes.
            application.setBankName(mDatas.get(position).getText1().toString());
            application.setBankNum(mDatas.get(position).getText2().toString());
            finish();
        }
    }

    /* 设置列表属性 */
    public void ReadData(String bankName, String bankNum) {
        // Uses the two-text Bean and refreshes the view once for each row added.
        bean = new Bean(bankName, bankNum);
        mDatas.add(bean);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 点击事件
     */
    private class ViewOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the back button is registered with this listener, so no other id reaches the
            // switch.
            switch (v.getId()) {
                case R.id.backBtn://返回按钮
                    finish();
                    break;
            }
        }
    }


    /**
     * 进程处理
     */
    @SuppressLint("HandlerLeak")
    void handle() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies that arrive after finish(), for example after a quick pick, are dropped.
                if (isFinishing()) return;
                String result = (String) msg.obj;
                JSONObject object = null;// 主Json对象
                // On a failed connection only a toast appears, and the rows from any earlier load
                // stay as they were.
                if (result.equals("FailConnect")) {
                    toast.setText("服务器连接失败");
                    toast.show();
                } else {
                    try {
                        // Non-JSON bodies throw, the exception is swallowed, object stays null,
                        // and the reply is just logged below.
                        object = JSON.parseObject(result);
                    } catch (Exception e) {
                    }
                    if (object != null) {
                        String status = object.getString("status");
                        if ("1".equals(status)) {
                            // The "object" field is a nested JSON string whose "method" names the
                            // reply; only "myBankList" changes the rows.
                            JSONObject map = JSON.parseObject(object
                                    .getString("object"));
                            if (map != null) {
                                String method = map.getString("method");
                                if ("myBankList".equals(method)) { // 获取我的银行列表
                                    // Clearing before refilling stops a reload on resume from
                                    // duplicating rows.
                                    mDatas.clear();
                                    mAdapter.notifyDataSetChanged();
                                    // This local bankList shadows the ListView field of the same
                                    // name inside this branch.
                                    JSONArray bankList = JSON.parseArray(map
                                            .getString("bankList"));
                                    if (bankList.size() != 0) {
                                        for (Object bankobj : bankList) {
                                            JSONObject bankInfo = (JSONObject) bankobj;
                                            // 读取数据并添加到银行卡列表
                                            ReadData(bankInfo.getString("strBankName") ,
                                                    bankInfo.getString("account"));
                                        }
                                    }
                                } else {
                                    Log.e("BankChoiceActivity", "返回方法找不到");
                                }

                            } else {
                                Log.e("BankChoiceActivity", "map出错");
                            }
                        } else {
                            // A non-"1" status shows the server's message to the user.
                            toast.setText(object.getString("message"));
                            toast.show();
                            Log.e("BankChoiceActivity", "status出错");
                        }
                    } else {
                        Log.e("BankChoiceActivity", "返回类型出错");
                    }
                }
            }
        };
    }

    /* 线程-我的银行列表 */
    void thread() {
        // Without network only a toast is shown, and the current rows are left untouched.
        if (IsNetWork.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", application.getUserId_2());
            mRunable = new PostThread();
            mRunable.params = params;
            mRunable.handler = mHandler;
            mRunable.url = MemberController.MyBankList.url;
            new Thread(mRunable).start();
        } else {
            toast.setText("无网络连接");
            toast.show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The list is reloaded on every resume, including the first one after onCreate.
        thread();//我的银行卡
    }

    @Override
    protected void onDestroy() {

        // Queued replies are purged when a request was started, so handleMessage doesn't run after
        // destruction.
        if (mRunable != null)
            mHandler.removeCallbacksAndMessages(null);

        if (toast != null)
            toast.cancel();


        super.onDestroy();
    }


}
