/*
 * Lists the user's bank cards and lets a long press either set a card as the one in use or delete
 * it. The list loads in onResume, so it refreshes on first show and again on return from
 * AddBankActivity. A long press stores the row's card number in currentBankNum and opens
 * BankOperateDialog, whose buttons start the use or delete request with that number. Every request
 * goes through PostThread to one shared Handler, which tells replies apart by their method name. A
 * use or delete reply triggers a fresh list load, and only the list reply or a failure closes the
 * progress dialog.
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
import com.cynelin.dialog.BankOperateDialog;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.listview.Bean;
import com.cynelin.tool.listview.CommonAdapter;
import com.cynelin.tool.listview.ViewHolder;
import com.cynelin.tool.network.IsNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category 我的银行卡
 */

public class BankActivity extends Activity {

    private Intent intent;
    public MyApplication application;
    /**
     * Holds the latest request; onDestroy uses it only as a sign that some request was started.
     */
    private PostThread mRunable;
    private Handler mHandler;
    private Toast toast;
    private ProgressDialogCustom progressDialog;
    //按钮
    private Button backBtn, addBankBtn;
    //银行卡列表
    private ListView bankList;
    //当前银行卡号
    private String currentBankNum;
    /** 自定义列表 */
    private List<Bean> mDatas = new ArrayList<Bean>();
    private Bean bean;
    private CommonAdapter<Bean> mAdapter;

    // 操作自定义弹出框
    private BankOperateDialog bankOperateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        initview();//初始化工具
        handle();//进程处理
        setViewOnclickListener();//设置监听器
    }

    private void initview() {
        application = (MyApplication) getApplicationContext();
        toast = Toast.makeText(getApplicationContext(), "",
                Toast.LENGTH_SHORT);//Toast初始化

        backBtn = (Button) findViewById(R.id.backBtn);
        addBankBtn = (Button) findViewById(R.id.addBankBtn);

        bankList = (ListView) findViewById(R.id.bankList);

        // 银行卡列表适配器
        bankList.setAdapter(mAdapter = new CommonAdapter<Bean>(
                getApplicationContext(), mDatas, R.layout.item_bank) {
            public void convert(ViewHolder helper, Bean item) {
                helper.setText(R.id.bankName, item.getText1());
                helper.setText(R.id.bankNum, item.getText2());
                helper.setText(R.id.state, item.getText3());
            }
        });
        // The operate dialog is built once and reused on every long press. Its listener dismisses
        // it before starting the chosen request.
        bankOperateDialog=new BankOperateDialog(BankActivity.this, R.style.DialogTranslucent, new BankOperateDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.useBtn: //关闭弹出框 接口设置常用银行卡接口
                        bankOperateDialog.dismiss();//关闭弹出框

                        threadUseBank();
                        break;
                    case R.id.delBtn: //删除银行卡
                        bankOperateDialog.dismiss();//关闭弹出框
                        threadDelBank();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 设置控件监听事件
     */
    private void setViewOnclickListener() {
        ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
        backBtn.setOnClickListener(viewOnClickListener);
        addBankBtn.setOnClickListener(viewOnClickListener);
        // Only long presses are handled on the list; a plain tap on a row does nothing.
        bankList.setOnItemLongClickListener(new ListItemLongClickListener());
    }



    /* 设置列表属性 */
    public void ReadData(String bankName, String bankNum, String state) {
        // Each call appends one row and refreshes the view, so loading n cards triggers n
        // refreshes.
        bean = new Bean(bankName, bankNum, state);
        mDatas.add(bean);
        mAdapter.notifyDataSetChanged();
    }

    private class ListItemLongClickListener implements AdapterView.OnItemLongClickListener{

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position indexes mDatas directly, which matches the rows because the adapter
            // reads the same list.
            currentBankNum=mDatas.get(i).getText2();
            bankOperateDialog.show();//显示弹出框
            // Returning false reports the long press as not consumed.
            return false;
        }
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
                case R.id.addBankBtn://添加银行卡
                    // AddBankActivity is opened without waiting for a result; onResume reloads the
                    // list when the user comes back.
                    intent = new Intent(BankActivity.this,
                            AddBankActivity.class);
                    startActivity(intent);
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
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies arriving after finish() are dropped so that no views are touched on a
                // closing screen.
                if (isFinishing()) return;
                String result = (String) msg.obj;
                JSONObject object = null;// 主Json对象
                // "FailConnect" marks a failed connection; any other text is parsed as JSON.
                if (result.equals("FailConnect")) {
                    toast.setText("服务器连接失败");
                    toast.show();
                    stopProgressDialog();
                } else {
                    try {
                        // A non-JSON body throws, the exception is swallowed, and object stays
                        // null, so the reply is logged and the dialog is closed below.
                        object = JSON.parseObject(result);
                    } catch (Exception e) {
                    }
                    if (object != null) {
                        String status = object.getString("status");
                        if ("1".equals(status)) {
                            // The "object" field is itself a JSON string naming the method being
                            // answered, e.g. {"status":"1","object":"{\"method\":\"delBank\"}"}
                            // goes to the reload branch.
                            JSONObject map = JSON.parseObject(object
                                    .getString("object"));
                            if (map != null) {
                                String method = map.getString("method");
                                // Of the expected replies only this branch dismisses the progress
                                // dialog. After useBank or delBank the dialog stays up through the
                                // reload started below and closes when its list reply arrives.
                                if ("myBankList".equals(method)) { // 获取我的银行列表
                                    // Clearing first makes each load replace the rows instead of
                                    // appending duplicates; an empty bankList leaves the list
                                    // empty.
                                    mDatas.clear();
                                    mAdapter.notifyDataSetChanged();
                                    // Inside this branch the local bankList shadows the ListView
                                    // field of the same name.
                                    JSONArray bankList = JSON.parseArray(map
                                            .getString("bankList"));
                                    if (bankList.size() != 0) {
                                        for (Object bankobj : bankList) {
                                            JSONObject bankInfo = (JSONObject) bankobj;
                                            // 读取数据并添加到银行卡列表
                                            ReadData(bankInfo.getString("strBankName") ,
                                                    bankInfo.getString("account") ,
                                                    bankInfo.getString("strIfStarStatus"));
                                        }
                                    }
                                    //取消等待框
                                    stopProgressDialog();
                                } else if ("useBank".equals(method)) { // 设置默认银行卡
                                    // After a card is set as in use, the list is fetched again so
                                    // its state column is current. thread() finds the dialog still
                                    // set and only shows it again.
                                    thread();
                                } else if("delBank".equals(method)){
                                    // After a delete the list is reloaded the same way, so the
                                    // removed card drops out of the rows.
                                    thread();
                                }else {
                                    Log.e("BankActivity", "返回方法找不到");
                                    stopProgressDialog();
                                }

                            } else {
                                Log.e("BankActivity", "map出错");
                                stopProgressDialog();
                            }
                        } else {
                            // A non-"1" status shows the server's message before the dialog is
                            // closed.
                            toast.setText(object.getString("message"));
                            toast.show();
                            Log.e("BankActivity", "status出错");
                            stopProgressDialog();
                        }
                    } else {
                        Log.e("BankActivity", "返回类型出错");
                        stopProgressDialog();
                    }
                }
            }
        };
    }

    /* 线程-我的银行列表 */
    void thread() {
        // The list request sends only the user id. Without network it shows a toast and no dialog,
        // so nothing is left waiting.
        if (IsNetWork.isNetworkAvailable(this)) {
            startProgressDialog();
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

    /* 线程-使用银行卡 */
    void threadUseBank() {
        // Sends currentBankNum with the user id. The row chosen by the last long press decides
        // which card is changed.
        if (IsNetWork.isNetworkAvailable(this)) {
            startProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", application.getUserId_2());
            params.put("bankNum", currentBankNum);
            mRunable = new PostThread();
            mRunable.params = params;
            mRunable.handler = mHandler;
            mRunable.url = MemberController.UseBank.url;
            new Thread(mRunable).start();
        } else {
            toast.setText("无网络连接");
            toast.show();
        }
    }

    /* 线程-删除银行卡 */
    void threadDelBank() {
        // Sends the same two fields as threadUseBank to the delete URL, again for the card from
        // the last long press.
        if (IsNetWork.isNetworkAvailable(this)) {
            startProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", application.getUserId_2());
            params.put("bankNum", currentBankNum);
            mRunable = new PostThread();
            mRunable.params = params;
            mRunable.handler = mHandler;
            mRunable.url = MemberController.DelBank.url;
            new Thread(mRunable).start();
        } else {
            toast.setText("无网络连接");
            toast.show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and on every return to the screen, so the list always
        // starts from a fresh load.
        thread();//我的银行卡
    }

    /**
     * 等待框
     */
    private void startProgressDialog() {
        // The dialog is created lazily; because stopProgressDialog sets the field to null, the
        // next start builds a new one.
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

        // The dialog is dismissed first, then queued replies are purged so that none runs against
        // the destroyed screen.
        stopProgressDialog();
        if (mRunable != null)
            mHandler.removeCallbacksAndMessages(null);

        if (toast != null)
            toast.cancel();

        super.onDestroy();
    }


}
