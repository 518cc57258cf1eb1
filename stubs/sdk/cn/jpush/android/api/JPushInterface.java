package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK, which can't be had here: the app only reports its
 * activities' resume and pause, and no push message ever arrives.
 */
public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
