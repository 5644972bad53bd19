/*
 * Keeps one activity in a static field; killHome finishes it and clears the field, so a second
 * call does nothing.
 */
package com.ralvotix.app;

import android.app.Activity;

/**
 * killHome finishes the instance this screen holds, if any.
 */
public class ThirdpartyActivity extends Activity {
	private static Activity mInstance;

	public static void killHome() {
		if (mInstance != null) {
			mInstance.finish();
			mInstance = null;
		}
	}
}
