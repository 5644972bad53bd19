/*
 * Callback trio of which HttpRequest.deliver calls one per finished request that has a listener.
 */
package com.ralvotix.app.net;

/**
 * The outcome of a server call, always on the main thread: onSuccess for errcode 0, onError for
 * another errcode, onFail when the call or its reply fails (errmsg says why).
 */
public interface ResponseXListener<T> {
	void onSuccess(T t);

	void onError(T t);

	void onFail(T t);
}
