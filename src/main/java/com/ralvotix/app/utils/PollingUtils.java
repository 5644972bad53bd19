/*
 * Schedules repeated starts of a given service class through the system alarm service.
 */
package com.ralvotix.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtils {

	/**
	 * Starts the service with the action now and then every so many seconds, through AlarmManager;
	 * a second call replaces the first one's alarm.
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// The replacement works because the same class, action and request code 0 match the
		// existing PendingIntent; a different class or action creates a second alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// ELAPSED_REALTIME counts from boot and does not wake the device; multiplying by 1000L
		// keeps the product in long, so 60 seconds gives 60000 ms.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L, pendingIntent);
	}
}
