// Stand-in for the Easemob IM SDK: told when the connection to the IM server comes or goes.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
