/*
 * Static helpers that show a toast through the application context, so callers need no activity.
 * The four methods differ only in duration, short or long.
 */
package com.ralvotix.app;

import android.widget.Toast;

public class ToastHelper {

	public static void showShortCompleted(String text) {
		Toast.makeText(BaseApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showShortError(String text) {
		Toast.makeText(BaseApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongInfo(String text) {
		Toast.makeText(BaseApp.getAppContext(), text, Toast.LENGTH_LONG).show();
	}

	public static void showLongError(String text) {
		Toast.makeText(BaseApp.getAppContext(), text, Toast.LENGTH_LONG).show();
	}
}
