/*
 * Text view that paints an outlined copy of its own text underneath itself. A hidden inner
 * TextView, built from the same context and attributes, gets a 4-pixel stroke paint and the
 * upgrade_border color. Each measure, layout and draw call is passed on to it. Its text is copied
 * from this view while measuring, and onDraw paints the outline before the normal fill so the
 * filled glyphs sit on top.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.R;

public class StrokeTextView extends TextView {

	private TextView innerTextView = null;

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Same attributes as the outer view, so text size and padding line up with the fill.
		innerTextView = new TextView(context, attrs, defStyle);
		applyStrokeStyle();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		innerTextView = new TextView(context, attrs);
		applyStrokeStyle();
	}

	public StrokeTextView(Context context) {
		super(context);
		innerTextView = new TextView(context);
		applyStrokeStyle();
	}

	private void applyStrokeStyle() {
		TextPaint tp = innerTextView.getPaint();
		tp.setStrokeWidth(4);
		tp.setStyle(Paint.Style.STROKE);

		innerTextView.setTextColor(getResources().getColor(
				R.color.upgrade_border));
		// Gravity is copied once here; later gravity changes on this view are not passed to the
		// outline.
		innerTextView.setGravity(getGravity());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		innerTextView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence text = innerTextView.getText();
		// Copies text only when it differs, then asks for a redraw, so text set after construction
		// still gets an outline.
		if (text == null || !text.equals(getText())) {
			innerTextView.setText(getText());
			postInvalidate();
		}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		innerTextView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        innerTextView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outline first, fill second; swapping these would hide the fill under the stroke.
		innerTextView.draw(canvas);
        super.onDraw(canvas);
	}
}
