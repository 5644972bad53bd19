// Stand-in for the Easemob IM SDK: a command (pass-through) message carrying an action.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
