/*
 * Holds one static list of timestamped lines shared by all callers; both methods synchronize on
 * the class, so adding and flushing never interleave.
 */
package com.ralvotix.app.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.util.Log;

import com.ralvotix.app.BaseApp;

/**
 * Keeps debug lines in memory until saveDebugLog appends them to debug.log in the app's files
 * dir.
 */
public class TraceDebugLog {
	private static final String TAG = "TraceDebugLog";
	private static List<String> lines = new ArrayList<String>();

	public static synchronized void debugLog(String text) {
		Log.d(TAG, text);
		// A new formatter on each call, because SimpleDateFormat is not thread-safe; the stored
		// line reads "yyyy-MM-dd HH:mm:ss text".
		lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
				+ " " + text);
	}

	public static synchronized void saveDebugLog() {
		if (lines.isEmpty()) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(new File(BaseApp.getAppContext().getFilesDir(),
					"debug.log"), true);
			for (String line : lines) {
				writer.write(line + "\n");
			}
			writer.close();
			// The buffer is cleared only after the whole write; on IOException the lines stay
			// buffered for the next save.
			lines.clear();
		} catch (IOException e) {
			Log.e(TAG, "saveDebugLog", e);
		}
	}
}
