// Stand-in for the Easemob IM SDK: a chat text.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private String mMessage;

	public TextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
