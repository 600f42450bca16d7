/*
 * A vertical index strip that draws 27 entries, A to Z and #, in equal-height slots and maps
 * touches to a slot index. Touch events update selectedIndex and the touching flag, then redraw.
 * onDraw shades the whole strip while it is touched and draws the selected entry larger and in an
 * accent color. OnLetterChangedListener receives the slot index, not the letter.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.data.config.RT;

public class SideBar extends View {

	boolean touching;

	private String[] letters;

	final private int letterCount = 29;

	private int selectedIndex = 0;

	private OnLetterChangedListener letterListener;

	/**
	 * Black with alpha 0x33, about 20% opacity, drawn over the strip while touched.
	 */
	private int highlightColor = 0x33000000;

	private boolean highlightEnabled = true;

	public SideBar(Context context) {
		super(context);
		touching = false;
		initLetters();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		touching = false;
		initLetters();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touching = false;
		initLetters();
	}

	private void initLetters() {
		letters = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
				"X", "Y", "Z", "#"};
	}

	private static int dpToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * RT.application.getResources().getDisplayMetrics().density + 0.5f);
	}

	public final void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.letterListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// The slot height is an integer. Example: a height of 540 over 27 entries gives 20, so y
		// 105 falls in slot 5, "F".
		int i = (int) event.getY() / (getMeasuredHeight() / letters.length);

		// Touches above or below the strip are clamped to the first or last slot.
		if (i >= letters.length) i = letters.length - 1;
		else if (i < 0) i = 0;

		// Every action other than UP and CANCEL, such as DOWN and MOVE, keeps the strip marked as
		// touched.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touching = false;
		} else {
			touching = true;
		}

		// The listener fires on every DOWN, and on a MOVE that changes the slot. An UP on a new
		// slot updates the selection silently.
		if (selectedIndex != i || event.getAction() == MotionEvent.ACTION_DOWN) {
			selectedIndex = i;
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				if (letterListener != null) {
					letterListener.onLetterChanged(selectedIndex);
				}
			}

		}

		invalidate();
		// Returning true consumes the whole gesture, so MOVE and UP events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size_left_right = dpToPx(10);
		float size_normal = dpToPx(12);
		float size_big = dpToPx(14);

		// The drawing slot height is a float, unlike the integer one used for touches.
		float letter_height = getMeasuredHeight() / (float) letters.length;

		if (touching && highlightEnabled) {
			Paint paint = new Paint();
			paint.setColor(highlightColor);
			canvas.drawRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size_normal);
		paint.setTextAlign(Paint.Align.CENTER);
		// x is the centre of the text column: 10 dp plus half the normal text size in from the
		// right edge.
		float x = getMeasuredWidth() - size_left_right - size_normal * 0.5f;

		for (int i = 0; i < letters.length; ++i) {
			if (i == selectedIndex) {
				paint.setColor(0xfff44f89);
				paint.setTextSize(size_big);
			} else {
				paint.setColor(0xff7d7d7d);
				paint.setTextSize(size_normal);
			}
			// The baseline sits at the slot's middle plus half the text size. For example, slot
			// height 20 and size 12 give (20 + 12) / 2 = 16 for slot 0 and 36 for slot 1.
			float y = (letter_height + size_normal) * 0.5f + letter_height * i;
			String letter = letters[i];

			// Entries longer than one character draw only their first character.
			if (letter.length() > 1) letter = letter.substring(0, 1);
			canvas.drawText(letter, x, y, paint);
		}
		super.onDraw(canvas);
	}

	public interface OnLetterChangedListener {
		void onLetterChanged(int position);
	}
}
