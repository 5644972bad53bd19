/*
 * A started service with no binding; each start sends one asynchronous poll, and its success
 * callback compares the reply with the counters in the Preferences singleton and then overwrites
 * them. The notice dateline stored in Preferences is also the value passed to the next poll.
 */
package com.ralvotix.app.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvotix.app.Preferences;
import com.ralvotix.app.bean.PollStatus;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

/**
 * On each start asks the server for friend requests and for notices after the stored dateline,
 * stores them in Preferences and, when there are new ones, sends "com.ralvotix.action.broadcast"
 * with "request" and/or "notice" = 1.
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Preferences pref = Preferences.getInstance();
		HttpRequest.poll(pref.getNoticeDateline(), new ResponseXListener<PollStatus>() {
			@Override
			public void onSuccess(PollStatus data) {
				Intent broadcast = new Intent("com.ralvotix.action.broadcast");
				// Only a rise over the stored count raises the flag: stored 3 and server 2 sends
				// nothing, although the 2 is still stored on the next line.
				if (data.getRequest() > pref.getRequestFriend()) {
					broadcast.putExtra("request", 1);
				}
				pref.setRequestFriend(data.getRequest());
				pref.setFriendRequestNote(data.getRequestNote());
				// New notice counts are added to the stored total, so 2 unread plus 3 new gives 5,
				// and the stored dateline moves forward for the next poll.
				if (data.getNotice() > 0) {
					pref.setNotice(pref.getNotice() + data.getNotice());
					pref.setNoticeContent(data.getNoticeContent());
					pref.setNoticeDateline(data.getNoticeDateline());
					broadcast.putExtra("notice", 1);
				}
				// Extras stay null until a putExtra call, so a broadcast goes out only when at
				// least one flag was set above.
				if (broadcast.getExtras() != null) {
					sendBroadcast(broadcast);
				}
			}

			// Errors and failures change nothing, so the next start polls again with the same
			// dateline.
			@Override
			public void onError(PollStatus data) {
			}

			@Override
			public void onFail(PollStatus data) {
			}
		});
		return START_NOT_STICKY;
	}
}
