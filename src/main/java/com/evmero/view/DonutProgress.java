/*
 * Draws from three fields: progress, clamped by setProgress; the bottom text; and a size hint from
 * setWidth_heightHint. The setters redraw, and the hint setter also asks for a new layout.
 * onMeasure asks for a square of the hint or 160 dp, and onDraw fits a grey full ring and a blue
 * arc inside the view's bounds.
 */
package com.evmero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0-100), the percentage in its middle and a line of text
 * below it.
 */
public class DonutProgress extends View {
	private int progress = 0;
	private String innerBottomText = "";
	private int sizeHint = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamped so the arc never goes past a full circle: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setInnerBottomText(String text) {
		innerBottomText = text == null ? "" : text;
		invalidate();
	}

	/**
	 * Size of the screen the ring sits in; the ring takes half of its smaller side.
	 */
	public void setWidth_heightHint(int width, int height) {
		int hint = Math.min(width, height) / 2;
		// A new layout is requested only when the hint changes; a 720x1280 screen gives 360.
		if (hint != sizeHint) {
			sizeHint = hint;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = sizeHint > 0 ? sizeHint : (int) (160 * getResources().getDisplayMetrics().density);
		// resolveSize lets an exact or at-most size from the parent override the requested square,
		// so the view may end up not square.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so insetting by half its width (6 dp) keeps
		// the whole ring inside the view.
		float inset = ringPaint.getStrokeWidth() / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		ringPaint.setColor(Color.DKGRAY);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.rgb(0x33, 0x99, 0xdd));
		// Starts at -90 degrees, the top, and sweeps clockwise; 25 percent sweeps 90 degrees.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, ringPaint);
		// The y value is the text baseline, so the percentage sits just above the centre.
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
		canvas.drawText(innerBottomText, getWidth() / 2f, getHeight() * 0.7f, textPaint);
	}
}
