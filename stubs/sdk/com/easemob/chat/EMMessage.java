// Stand-in for the Easemob IM SDK: one IM message (a text or a command), parcelable so that the
// cmd broadcast can carry it.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class EMMessage implements Parcelable {
	public enum ChatType {
		Chat, GroupChat
	}

	public boolean isAcked;
	private String mMsgId;
	private String mFrom;
	private String mTo;
	private ChatType mChatType;
	private MessageBody mBody;

	/** A new message with its own msg id; to is the user or, for a GroupChat, the group. */
	public EMMessage(String from, String to, ChatType chatType, MessageBody body) {
		this(UUID.randomUUID().toString(), from, to, chatType, body);
	}

	private EMMessage(String msgId, String from, String to, ChatType chatType, MessageBody body) {
		mMsgId = msgId;
		mFrom = from;
		mTo = to;
		mChatType = chatType;
		mBody = body;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public MessageBody getBody() {
		return mBody;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This stub parcels only a command or a text body, as a 0/1 flag and one string, while the
		// Easemob SDK's message also has image, voice and location bodies.
		boolean cmd = mBody instanceof CmdMessageBody;
		out.writeString(mMsgId);
		out.writeString(mFrom);
		out.writeString(mTo);
		out.writeString(mChatType.name());
		out.writeInt(isAcked ? 1 : 0);
		out.writeInt(cmd ? 1 : 0);
		out.writeString(cmd ? ((CmdMessageBody) mBody).action : ((TextMessageBody) mBody).getMessage());
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			String msgId = in.readString();
			String from = in.readString();
			String to = in.readString();
			ChatType chatType = ChatType.valueOf(in.readString());
			boolean acked = in.readInt() == 1;
			boolean cmd = in.readInt() == 1;
			String text = in.readString();
			EMMessage message = new EMMessage(msgId, from, to, chatType,
					cmd ? new CmdMessageBody(text) : new TextMessageBody(text));
			message.isAcked = acked;
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
