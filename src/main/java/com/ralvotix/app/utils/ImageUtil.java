/*
 * Rounds a bitmap's corners by drawing a rounded-rectangle mask into a new ARGB bitmap and then
 * painting the source through that mask.
 */
package com.ralvotix.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * Returns a w x h copy of the bitmap with corners of the given radius. scale true stretches
	 * the source over w x h; false draws it at its own size from the top left. The source is
	 * never recycled (loaded bitmaps stay in ImageLoader's memory cache).
	 */
	public static Bitmap round(Bitmap bitmap, int w, int h, int radius, boolean scale) {
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask drawn just above is opaque, so the mask
		// must be drawn first; the anti-aliased mask edge gives soft corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// With scale false, dst equals src: a 200x100 source in a 100x100 output is cut off at
		// x=100, and a 50x50 source leaves transparent space to the right and below.
		Rect dst = scale ? new Rect(0, 0, w, h) : src;
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
