package com.cynelin.activity.updateapp;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 后台下载新版本安装包，下载完成后打开安装界面
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final String downUrl = intent.getStringExtra("Key_Down_Url");
		final String appName = intent.getStringExtra("Key_App_Name");
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = download(downUrl, appName + ".apk");
				if (file != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** 下载到应用自己的存储目录，失败返回null */
	private File download(String downUrl, String name) {
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		File file = new File(dir, name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			Log.e("UpdateService", "下载失败", e);
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
