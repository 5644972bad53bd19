// Stand-in for the Easemob IM SDK's chat manager, i.e. the IM server: it keeps the conversations
// in memory. A run plays the server through deliverMessage, deliverAck and dropConnection, which
// send the SDK's ordered broadcasts (to the application context) or call the connection listeners.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.ralvotix.app.BaseApp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private Map<String, EMConversation> mConversations = new Hashtable<String, EMConversation>();
	private List<EMConnectionListener> mListeners = new ArrayList<EMConnectionListener>();
	private boolean mLoggedIn;
	private String mCurrentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Accepts any user and password at once and calls back on the caller's thread. The Easemob SDK
	 * checks them on the server and answers on a background thread.
	 */
	public void login(String user, String pwd, EMCallBack callback) {
		Log.d("EMChatManager", "login " + user);
		mLoggedIn = true;
		mCurrentUser = user;
		for (EMConnectionListener listener : listeners()) {
			listener.onConnected();
		}
		callback.onSuccess();
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	public String getCurrentUser() {
		return mCurrentUser;
	}

	/** Signs out and forgets the conversations. */
	public synchronized void logout() {
		mLoggedIn = false;
		mCurrentUser = null;
		mConversations.clear();
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		mListeners.add(listener);
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		mListeners.remove(listener);
	}

	private synchronized List<EMConnectionListener> listeners() {
		return new ArrayList<EMConnectionListener>(mListeners);
	}

	public String getNewMessageBroadcastAction() {
		return "com.easemob.chat.NEW_MESSAGE";
	}

	public String getAckMessageBroadcastAction() {
		return "com.easemob.chat.ACK_MESSAGE";
	}

	public String getCmdMessageBroadcastAction() {
		return "com.easemob.chat.CMD_MESSAGE";
	}

	public synchronized EMConversation getConversation(String userName) {
		EMConversation conversation = mConversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			mConversations.put(userName, conversation);
		}
		return conversation;
	}

	public List<EMConversation> getAllConversations() {
		return new ArrayList<EMConversation>(mConversations.values());
	}

	public void loadAllConversations() {
		// conversations live in memory only: nothing to load
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * The server delivers a message. A text message is stored, unread, in the conversation of its
	 * sender (of its group for a GroupChat) and announced by the new-message broadcast; a cmd
	 * message is not stored and travels in the cmd broadcast.
	 */
	public void deliverMessage(EMMessage message) {
		Intent intent;
		if (message.getBody() instanceof CmdMessageBody) {
			intent = new Intent(getCmdMessageBroadcastAction());
			intent.putExtra("message", message);
		} else {
			String user = message.getChatType() == EMMessage.ChatType.GroupChat
					? message.getTo() : message.getFrom();
			getConversation(user).addUnreadMessage(message);
			intent = new Intent(getNewMessageBroadcastAction());
			intent.putExtra("from", message.getFrom());
		}
		intent.putExtra("msgid", message.getMsgId());
		sendOrderedBroadcast(intent);
	}

	/** The server reports that user from has read the message msgId. */
	public void deliverAck(String from, String msgId) {
		Intent intent = new Intent(getAckMessageBroadcastAction());
		intent.putExtra("msgid", msgId);
		intent.putExtra("from", from);
		sendOrderedBroadcast(intent);
	}

	/** The server drops the connection with this error code. */
	public void dropConnection(int error) {
		for (EMConnectionListener listener : listeners()) {
			listener.onDisconnected(error);
		}
	}

	private void sendOrderedBroadcast(Intent intent) {
		Context context = BaseApp.getAppContext();
		intent.setPackage(context.getPackageName());
		context.sendOrderedBroadcast(intent, null);
	}
}
