// Stand-in for the Easemob IM SDK: the result of a call to the IM server.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
