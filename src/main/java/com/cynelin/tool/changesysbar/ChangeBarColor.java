package com.cynelin.tool.changesysbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.cynelin.hry.R;

/**
 * 改变系统通知栏颜色，与标题栏一致
 */
public class ChangeBarColor {

	public static void changeColor(Window window, Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.title_bar));
		}
	}
}
