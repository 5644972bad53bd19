/*
 * Application subclass that stores itself in a static field in onCreate and starts ImageLoader
 * with its default configuration. After that, any screen can call ImageLoader.getInstance() and
 * getAppContext(). Both static getters return null until onCreate has run.
 */
package com.ralvotix.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApp extends Application {
	private static BaseApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getAppContext() {
		return instance;
	}

	public static BaseApp getInstance() {
		return instance;
	}

	/**
	 * Signs in to the IM server with the credentials that initIM handed out.
	 */
	public void imUserLogin(final String uid, String pwd) {
		// The callback only logs the result. No caller learns whether the login succeeded.
		EMChatManager.getInstance().login(uid, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d("ralvotix", "im login " + uid);
			}

			@Override
			public void onError(int code, String message) {
				Log.e("ralvotix", "im login " + code + " " + message);
			}
		});
	}
}
