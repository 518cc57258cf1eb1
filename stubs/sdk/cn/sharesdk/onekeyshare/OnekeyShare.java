/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare), which can't
 * be had: it keeps what the app sets, and show() hands the title and link to the system's share
 * chooser (ACTION_SEND) instead of the SDK's panel.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title, titleUrl, text, url, site;

	/**
	 * Empty here; in ShareSDK it makes authorisation skip the platform clients' single sign-on.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		// the chooser carries no picture, comment or site link
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The comment is dropped here, whereas ShareSDK passes it to platforms that take one.
	 */
	public void setComment(String comment) {
	}

	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * The site address is ignored here, whereas ShareSDK passes it on with the share.
	 */
	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		// The link prefers url and falls back to titleUrl. ShareSDK's panel sends each field to
		// the platforms that use it instead of joining them.
		String link = url != null ? url : titleUrl;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text falls back to the title when text is unset or empty, and the link is appended
		// after a space.
		send.putExtra(Intent.EXTRA_TEXT, (text == null || text.isEmpty() ? title : text) + " " + link);
		// The site name becomes the chooser's title.
		Intent chooser = Intent.createChooser(send, site);
		// Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
		// on Android.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
