// Stand-in for the Easemob demo UI's SDK helper: answers whether the user is logged in to IM.
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {
	private static final DemoHXSDKHelper INSTANCE = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return INSTANCE;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
