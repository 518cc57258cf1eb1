/*
 * Uploads a file on a background thread and returns the outcome to a Handler as exactly one
 * Message. All four public fields must be set before the thread starts, because run reads them
 * once without checks. The what field is always Constants.msgWhat, so receivers tell outcomes
 * apart only by the String in obj.
 */
package com.cynelin;

import android.os.Handler;
import android.os.Message;

import com.cynelin.controller.Constants;
import com.cynelin.tool.httpclient.HttpClientHelper;

import java.io.File;
import java.util.Map;

/**
 * post请求线程，用于调用HttpClientHelper的postFile方法
 * 
 * 调用例子:
 * PostFileThread mRunable=new PostFileThread();
 * mRunable.params = params;
 * mRunable.file=file;
 * mRunable.handler=mHandler;
 * mRunable.url=url;
 * new Thread(mRunable).start();
 *
 */
public class PostFileThread implements Runnable{

    /**
     * post请求参数
     */
    public Map<String,String> params;
    /**
     * 上传文件路径
     */
    public File file;
    /**
     * html请求地址
     */
    public String url;
    /**
     * 用来接收线程传回的数据的handler
     */
    public Handler handler;

    @Override
    public void run() {

        String responseStr = null;
        Message msg = null;

        try {
            responseStr = HttpClientHelper.postFile(url, file, params);
            if (responseStr != null) {
                msg = new Message();
                msg.obj = responseStr;
                msg.what = Constants.msgWhat;
                handler.sendMessage(msg);
            }else {
                msg = new Message();
                msg.obj = "ConnectionTimeout";
                msg.what = Constants.msgWhat;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception thrown inside the try, including one from postFile, ends up here as
            // "FailConnect".
            msg = new Message();
            msg.obj = "FailConnect";
            msg.what = Constants.msgWhat;
            handler.sendMessage(msg);
        }
    }
}
