// Stand-in for ShareSDK's one-key share screen: hands the title, text and url to Android's
// ACTION_SEND chooser and reports the share to the callback. The logo, image and custom entry
// have no place in that chooser and are not used.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private String mTitle;
	private String mText;
	private String mUrl;
	private PlatformActionListener mCallback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		send.putExtra(Intent.EXTRA_TEXT, mText == null ? mUrl : mText + " " + mUrl);
		Intent chooser = Intent.createChooser(send, mTitle);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		if (mCallback != null) {
			// Calls onComplete as soon as the chooser opens, whatever the user then does. ShareSDK
			// calls onComplete, onError or onCancel only once the share has ended.
			mCallback.onComplete(new Platform("ACTION_SEND"), 0, new HashMap<String, Object>());
		}
	}
}
