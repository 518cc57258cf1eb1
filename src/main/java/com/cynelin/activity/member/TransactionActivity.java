/*
 * Shows the user's transaction record as a pull-to-load list, fetched page by page from the
 * TransactionRecord endpoint. onCreate requests page 1, and each later pull on the
 * PullableListView calls onLoad, which requests the current page after a one-second delay.
 * mHandler parses each reply on the main thread and turns every row into a Bean through ReadData.
 * It advances currPage only when a non-empty page arrives for the expected page number. mDatas,
 * mAdapter and currPage are shared by the handler and the request code, and all of it runs on the
 * main thread.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.MemberController;
import com.cynelin.PostThread;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.listview.Bean;
import com.cynelin.tool.listview.CommonAdapter;
import com.cynelin.tool.listview.ViewHolder;
import com.cynelin.tool.network.IsNetWork;
import com.cynelin.tool.pullable.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*交易记录*/

public class TransactionActivity extends Activity implements PullableListView.OnLoadListener {

    private Button backBtn;
    private PullableListView transactionList;

    /**
     * Backing list of the adapter; rows are appended as pages arrive and cleared when page 1 is
     * loaded again.
     */
    private List<Bean> mDatas = new ArrayList<Bean>();
    private Bean bean;
    private CommonAdapter<Bean> mAdapter;
    private Handler mHandler;
    private PostThread mRunable;
    public MyApplication application;
    private Toast toast;
    /**
     * Next page to request, starting at 1; only the handler increments it, after a page that has
     * rows.
     */
    private Integer currPage = 1;
    private Integer pageSize = 10;
    private Intent intent;
    private ProgressDialogCustom progressDialog;
    //主程序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        initview();
        handle();
        // The handler must exist before thread() runs, because PostThread is given mHandler when
        // it is built.
        thread();
        setViewOnclickListener();
    }

    //初始化程序
    private void initview() {
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        application = (MyApplication) getApplicationContext();
        backBtn = (Button) findViewById(R.id.backBtn);
        transactionList = (PullableListView) findViewById(R.id.transactionList);
        // Each Bean fills one row: text1 is the operation, text2 the time, text3 a non-negative
        // amount, text4 a negative amount and text5 the summary.
        transactionList.setAdapter(mAdapter = new CommonAdapter<Bean>(getApplicationContext(), mDatas, R.layout.item_transaction) {
            @Override
            public void convert(ViewHolder helper, Bean item) {
                helper.setText(R.id.operation, item.getText1());
                helper.setText(R.id.time, item.getText2());
                helper.setText(R.id.amount, item.getText3());
                helper.setText(R.id.amount2, item.getText4());
                helper.setText(R.id.summary, item.getText5());
            }
        });
    }

    //设置事件监听
    private void setViewOnclickListener() {
        ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
        backBtn.setOnClickListener(viewOnClickListener);
        transactionList.setOnLoadListener(this);
    }

    //处理消息
    private void handle() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies that arrive after finish() are dropped, so the list is not updated on a
                // closing screen.
                if (isFinishing()) return;
                String result = (String) msg.obj;
                JSONObject object = null;
                // The literal FailConnect means the server was not reached; the list is left
                // untouched.
                if (result.equals("FailConnect")) {
                    toast.setText("服务器连接失败");
                    toast.show();
                } else {
                    try {
                        object = JSON.parseObject(result);
                    } catch (Exception e) {

                    }
                    if (object != null) {
                        String status = object.getString("status");
                        if ("1".equals(status)) {
                            JSONObject map = JSON.parseObject(object.getString("object"));
                            // Clearing on page 1 lets a fresh first page replace the old rows
                            // instead of adding duplicates.
                            if (currPage==1){
                                mDatas.clear();
                            }
                            if (map!=null){
                                // A page is accepted only if the server echoes the page number
                                // that was asked for. With currPage at 2, a late reply saying 1 is
                                // ignored, so no page is added twice.
                                if (String.valueOf(currPage).equals(map.getString("currPage"))){
                                    JSONArray listBid = JSON.parseArray(map.getString("transactionList"));
                                    // A non-empty page is appended and currPage moves on, so 1
                                    // becomes 2 after the first ten rows. An empty page leaves
                                    // currPage as it is and tells the list there is nothing more
                                    // to load.
                                    if (listBid.size()!=0){
                                        for (Object j : listBid) {
                                            JSONObject json = (JSONObject) j;
                                            // The amount is formatted to two decimals under
                                            // Locale.US, so the decimal separator is always a dot
                                            // and ReadData can parse it back; -3.5 becomes -3.50.
                                            ReadData(json.getString("operation"),json.getString("time"), String.format(Locale.US, "%.2f", Double.parseDouble(json.getString("amount"))),json.getString("summary"));
                                        }
                                        currPage++;
                                    }else {
                                        transactionList.setHasMoreData(false);
                                    }
                                }
                            }else {
                                Log.e("TransactionActivity", "map出错");
                            }
                        } else {
                            Log.e("TransactionActivity", "status出错");
                        }
                    } else {
                        Log.e("TransactionActivity", "返回类型出错");
                    }
                }
                // Always stops the dialog, though only page-1 requests show it; stopProgressDialog
                // ignores a null dialog.
                stopProgressDialog();
            }
        };
    }

    //线程
    void thread() {
        if (IsNetWork.isNetworkAvailable(this)) {
            // Only the first page shows the blocking dialog; later pages rely on the list's own
            // loading indicator.
            if (currPage==1){
                startProgressDialog();
            }
            Map<String, String> params = new HashMap<String, String>();
            // Uses getUserId_2 from the application object; each request carries the current page
            // and the fixed page size of 10.
            params.put("userId", application.getUserId_2());
            params.put("currPage", String.valueOf(currPage));
            params.put("pageSize", String.valueOf(pageSize));
            mRunable = new PostThread();
            mRunable.params = params;
            mRunable.handler = mHandler;
            mRunable.url = MemberController.TransactionRecord.url;
            new Thread(mRunable).start();
        } else {
            toast.setText("无网络连接");
            toast.show();
        }
    }

    /**
     * Splits an amount by its sign: a negative value moves to text4 and text3 is blanked, so
     * incoming and outgoing amounts land in different views. For example, -20.00 gives text3 ""
     * and text4 -20.00, and zero stays in text3. The adapter is notified after each row.
     */
    public void ReadData(String text1, String text2, String text3,String text5) {
        String text4="";
        if (Double.parseDouble(text3)<0){
            text4=text3;
            text3="";
        }
        bean = new Bean(text1, text2, text3,text4,text5);
        mDatas.add(bean);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoad(final PullableListView pullableListView) {
        // Waits one second on the main thread, then sends the request and ends the loading state
        // at once; the rows appear later, when mHandler handles the reply.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                thread();
                // 千万别忘了告诉控件加载完毕了哦！
                pullableListView.finishLoading();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    //设置加载对话框可见
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogCustom.createDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setActivity(TransactionActivity.this);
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
        super.onDestroy();
        stopProgressDialog();
        if (mRunable != null) {
            // Drops any queued reply so the handler does not run after destruction; skipped if no
            // request was made.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (toast != null) {
            toast.cancel();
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
            }
        }
    }

}
