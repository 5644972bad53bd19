/*
 * Base of every reply bean; HttpRequest sets errmsg directly on failures and routes replies by
 * errcode.
 */
package com.ralvotix.app.bean;

import java.io.Serializable;

/**
 * A server reply: errcode 0 means done, errmsg says what happened.
 */
public class BaseObject implements Serializable {
	public String errmsg;
	public int errcode;

	public String getErrorMsg() {
		return errmsg;
	}

	public int getErrorCode() {
		return errcode;
	}
}
