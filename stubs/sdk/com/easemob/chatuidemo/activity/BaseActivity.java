// Stand-in for the Easemob demo UI's base activity (hosts Sherlock fragments). A new message is
// only logged, not shown as a notification.
package com.easemob.chatuidemo.activity;

import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.easemob.chat.EMMessage;

public class BaseActivity extends SherlockFragmentActivity {

	protected void notifyNewMessage(EMMessage message) {
		Log.d("BaseActivity", "new message " + message.getMsgId() + " from " + message.getFrom());
	}
}
