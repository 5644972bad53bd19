// Stand-in for the Easemob IM SDK's groups: the stand-in server has none, so loading does nothing.
package com.easemob.chat;

import android.util.Log;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void loadAllGroups() {
		Log.d("EMGroupManager", "loadAllGroups");
	}
}
