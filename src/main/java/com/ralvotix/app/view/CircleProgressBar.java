/*
 * Draws a progress ring in the top-left square of the view; setProgress stores the value and
 * invalidates, and each onDraw paints the whole circle first and then the arc over it.
 */
package com.ralvotix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: a grey full circle with an arc of the progress (0-100) over it.
 */
public class CircleProgressBar extends View {
	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		// The stroke is 3dp in pixels, e.g. 9 px at density 3.
		float stroke = 3 * density;
		float size = Math.min(getWidth(), getHeight());
		// Strokes are centred on the path, so insetting by half the stroke keeps the ring inside
		// the square.
		mOval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.parseColor("#FF7A2F"));
		// Starts at -90 degrees (the top) and sweeps clockwise; progress 25 gives 90 degrees, and
		// the value is used as given.
		canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
	}
}
