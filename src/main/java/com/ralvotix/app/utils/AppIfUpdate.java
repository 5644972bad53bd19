/*
 * Calls HttpRequest.getVersion and, on success, compares the reply's versionCode with the
 * installed package's. A higher server code opens a dialog whose positive button views the reply's
 * url; onError, onFail and an equal or lower code show nothing.
 */
package com.ralvotix.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralvotix.app.bean.AppVersion;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

/**
 * Asks the server for the newest version and, when it is newer than this app, offers its
 * download.
 */
public class AppIfUpdate {
	/**
	 * Kept until the reply arrives on the main thread; showing a dialog needs an Activity context.
	 */
	private Context mContext;

	public AppIfUpdate(Context context) {
		mContext = context;
	}

	public void appIfUpdatebyURL() {
		HttpRequest.getVersion(new ResponseXListener<AppVersion>() {
			@Override
			public void onSuccess(final AppVersion version) {
				int current;
				try {
					current = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					// Without the own package info there is nothing to compare, so nothing is
					// shown.
					return;
				}
				// Example: installed 12 and server 13 show the dialog; server 12 does not.
				if (version.getVersionCode() > current) {
					new AlertDialog.Builder(mContext).setTitle("发现新版本")
							.setMessage("有新版本可以下载，是否现在更新？")
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mContext.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(version.getUrl())));
								}
							}).setNegativeButton("以后再说", null).show();
				}
			}

			@Override
			public void onError(AppVersion version) {
			}

			@Override
			public void onFail(AppVersion version) {
			}
		});
	}
}
