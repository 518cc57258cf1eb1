/*
 * Stand-in for the ShareSDK share service (cn.sharesdk.framework.ShareSDK), which can't be had:
 * only what the app calls, with no share service behind it.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * In ShareSDK, initSDK sets the SDK up for sharing; here nothing is done.
 */
public class ShareSDK {

	/** Nothing to set up: OnekeyShare hands the share to the system's chooser. */
	public static void initSDK(Context context) {
	}
}
