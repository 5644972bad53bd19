/*
 * Process-wide static registry of PublishImagesListener objects; publishImagesDone calls each in
 * order of registration, and one added twice is called twice.
 */
package com.ralvotix.app.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered listener that pictures were published.
 */
public class ListenerHub {
	private static List<PublishImagesListener> mListeners = new ArrayList<PublishImagesListener>();

	public static void addListener(PublishImagesListener listener) {
		mListeners.add(listener);
	}

	public static void publishImagesDone() {
		// Iterating over a copy lets a callback register another listener without a
		// ConcurrentModificationException.
		for (PublishImagesListener listener : new ArrayList<PublishImagesListener>(mListeners)) {
			listener.onPublishImagesDone();
		}
	}
}
