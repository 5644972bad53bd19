// Stand-in for the Easemob IM SDK: the app tells it that its receivers are registered.
package com.easemob.chat;

import android.util.Log;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void setAppInited() {
		Log.d("EMChat", "app inited");
	}
}
