/*
 * Wraps ImageLoader.loadImage so a caller gets the decoded Bitmap through a one-method callback
 * instead of an ImageView.
 */
package com.ralvotix.app;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageFetcher {

	public interface ImageloadCallback {
		void onSuccess(Bitmap bitmap);
	}

	/**
	 * Loads the image through ImageLoader and hands the bitmap to the callback. A failed load
	 * calls nothing.
	 */
	public static void fetch(String url, final ImageloadCallback callback) {
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// callback must not be null. It is called only when ImageLoader reports
				// completion.
				callback.onSuccess(loadedImage);
			}
		});
	}
}
