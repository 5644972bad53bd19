/*
 * Callback that ListenerHub invokes on every registered listener when pictures were published.
 */
package com.ralvotix.app.listener;

public interface PublishImagesListener {
	void onPublishImagesDone();
}
