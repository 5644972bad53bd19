// Stand-in for the Easemob IM SDK: the messages exchanged with one user (or group), in memory.
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMConversation {
	private String mUserName;
	private Map<String, EMMessage> mMessages = new LinkedHashMap<String, EMMessage>();
	private EMMessage mLastMessage;
	private int mUnreadMsgCount;

	EMConversation(String userName) {
		mUserName = userName;
	}

	synchronized void addUnreadMessage(EMMessage message) {
		mMessages.put(message.getMsgId(), message);
		mLastMessage = message;
		// This count only ever rises: unlike the Easemob SDK, the stub has no resetUnreadMsgCount.
		mUnreadMsgCount++;
	}

	public String getUserName() {
		return mUserName;
	}

	public synchronized EMMessage getMessage(String msgId) {
		return mMessages.get(msgId);
	}

	public synchronized EMMessage getLastMessage() {
		return mLastMessage;
	}

	public synchronized int getUnreadMsgCount() {
		return mUnreadMsgCount;
	}
}
