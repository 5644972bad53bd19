// Stand-in for the Easemob IM SDK: the body of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody {
}
