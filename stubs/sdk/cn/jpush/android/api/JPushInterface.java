/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which can't be had:
 * the app only reports its activities' resume and pause, and no push message ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/**
	 * Empty here; in JPush this call records the page's resume for its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
