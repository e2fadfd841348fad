/*
 * Draws a ring progress indicator. Each setter stores its value and calls postInvalidate, which
 * asks for a redraw and may be called off the UI thread. onDraw paints a track circle, then a
 * coloured arc over it from the top, then the whole-number percentage in the centre.
 */
package com.player.util.barview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with progress out of max, with the percentage in its middle; shows
 * how long a hotspot has been gazed at.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int circleColor = Color.DKGRAY;
	private int progressColor = Color.rgb(0x21, 0x96, 0xF3);
	private float textSize = 30f;
	private float roundWidth = 7f;
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCircleColor(int color) {
		circleColor = color;
		postInvalidate();
	}

	public void setTextSize(float size) {
		textSize = size;
		postInvalidate();
	}

	public void setRoundWidth(float width) {
		roundWidth = width;
		postInvalidate();
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		// Clamped against the max in force at the time of the call: with max 100, setProgress(150)
		// stores 100 and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Pulling the radius in by half the stroke keeps the ring inside the view: a 100 x 100
		// view with width 7 gives r 46.5, so the stroke spans 43 to 50.
		float r = Math.min(cx, cy) - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(circleColor);
		canvas.drawCircle(cx, cy, r, paint);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setColor(progressColor);
		// -90 degrees is twelve o'clock, and a positive sweep runs clockwise: progress 37 of 100
		// sweeps 133.2 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// Integer division truncates, so 1 of 3 shows 33%. The baseline sits a third of the text
		// size below centre so the digits look vertically centred.
		canvas.drawText(100 * progress / max + "%", cx, cy + textSize / 3, paint);
	}
}
