// Stand-in for the Easemob demo UI's chat screen: it only tells whom it chats with.
package com.easemob.chatuidemo.activity;

import android.os.Bundle;

public class ChatActivity extends BaseActivity {
	public static ChatActivity activityInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	public String getToChatUsername() {
		return getIntent().getStringExtra("userId");
	}
}
