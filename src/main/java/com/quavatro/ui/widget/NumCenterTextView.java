/*
 * Draws a single short string centered in its bounds, in red at 12 dp. setText replaces the string
 * and redraws.
 */
package com.quavatro.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.R;
import com.quavatro.infrastructure.util.DensityUtil;

public class NumCenterTextView extends View {
	private float textSize = 0f;
	private Paint paint = new Paint(); // 画笔
	private RectF textBounds = new RectF(); // 将要画到矩形的范围
	private String text = "12"; // 将要画的字符串
	private Activity activity;

	public NumCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is cast to Activity, so inflating this view with any other context throws
		// ClassCastException.
		activity = (Activity) context;
		textSize = DensityUtil.dpToPx(activity, 12f);
	}

	private int getTextHeight() {
		// Ascent is negative, so this adds the line's parts above and below the baseline.
		return (int) (-paint.ascent() + paint.descent());
	}

	// 这个方法是当该View 获得焦点或者失去焦点的时候调用此方法
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		invalidate();// 将该界面置为无效
	}

	// 设置字符串
	public final void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textBounds.set(0f, 0f, getWidth(), getHeight());
		// 使 textBounds 的上下左右各向内收缩 1
		textBounds.inset(1.00f, 1.00f);

		// 相应的对画笔进行配置
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(textBounds, paint);
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setTextSize(textSize);
		paint.setUnderlineText(false);

		// 相应的字符串坐标
		int xPos = (int) textBounds.right - (int) paint.measureText(text);
		// The baseline first puts the text's bottom on the bounds' bottom, and the next steps
		// raise it by half the spare height.
		int yPos = (int) textBounds.bottom + (int) (-paint.ascent()) - getTextHeight();

		xPos -= (((int) textBounds.width() >> 1) - ((int) paint.measureText(text) >> 1));
		yPos -= (((int) textBounds.height() >> 1) - (getTextHeight() >> 1));

		paint.setColor(activity.getResources().getColor(R.color.red));
		// The text is drawn 1 px left and 2 px lower than the computed center.
		canvas.drawText(text, xPos - 1, yPos + 2, paint);
	}

}
